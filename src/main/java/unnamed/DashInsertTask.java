package unnamed;

class DashInsertTask implements Runnable {
    final DashFormatListener owner;

    DashInsertTask(DashFormatListener owner){
        this.owner = owner;
    }

    // puts a dash before the last character when the digit count reaches 3, 7, 11, ...
    @Override
    public void run() {
        String text = this.owner.screen.activeField.getText();
        // the screen's keypad and a paste insert past the key filter: the text is cut to its 32
        if (text.length() > 32) {
            this.owner.screen.activeField.setText(text.substring(0, 32));
            return;
        }
        String digitsOnly = text.replaceAll("\\D", "");
        int count = digitsOnly.length();
        // Typing 1, 2, 3 gives "12-3". setText fires the listener again, and the check on the
        // second-to-last character stops a second dash.
        if ((count == 3 || count == 7 || count == 11 || count == 15 || count == 19 || count == 23) && text.charAt(text.length() - 2) != '-') {
            String newText = text.substring(0, text.length() - 1) + "-" + text.substring(text.length() - 1, text.length());
            this.owner.screen.activeField.setText(newText);
        }

    }
}
