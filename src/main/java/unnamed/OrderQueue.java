package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds orders in insertion order and reports add, update, remove and completion events to the
 * listener. Every lookup by id scans the whole list.
 */
class OrderQueue {

    /**
     * Kolejka zleceń
     */
    private final ArrayList<OrderItem> items = new ArrayList<>();

    /**
     * Odbiorca powiadomień o zmianach na kolejce.
     */
    private final OrderListener service;

    /**
     * Referencja z id zleceń do numerów dokumentów po wykonaniu.
     */
    private final HashMap<Integer, DocumentId> resultsById = new HashMap<>();

    /**
     * Tworzy obiekt kolejki.
     */
    OrderQueue(OrderListener service) {
        // setWaiting and markDone allow a null listener. load and remove call the listener without
        // checking for null.
        this.service = service;
    }

    /**
     * Ładuje zlecenia z iteratora i powiadamia odbiorcę o zleceniach
     * dodanych, zmienionych i zakończonych.
     *
     * @param iterator iterator zleceń
     */
    void load(DeviceIterator iterator) {
        try {
            // Mappings from earlier loads are dropped; only ids seen during this load get an
            // entry.
            resultsById.clear();
            while (iterator.hasNext()) {
                final DataRecord data = iterator.next();
                OrderItem orderItem = new OrderItem(this, data);
                // Records whose id is -1 or below are skipped entirely.
                if (orderItem.id > -1) {
                    OrderItem existingItem = findById(orderItem.id);
                    if (existingItem != null) {
                        boolean wasFlagged = existingItem.flagged;
                        // The fresh data is copied into the queued item, so listeners receive the
                        // same object the queue holds.
                        existingItem.updateFrom(orderItem, true);
                        // An item no longer flagged is reported as removed once, at the load that
                        // finds it so, and its document id recorded, yet it stays in items.
                        if (!existingItem.flagged && wasFlagged) {
                            resultsById.put(existingItem.id, orderItem.documentId);
                            service.onRemoved(existingItem);
                        } else if (existingItem.flagged) {
                            service.onUpdated(existingItem);
                        }
                    } else if (orderItem.flagged) {
                        // Unknown ids enter the queue only when flagged; unflagged ones are
                        // ignored.
                        add(orderItem);
                        service.onAdded(orderItem);
                    }
                }
            }
        } catch (Exception e) {
            // A failing record ends the load: later records are not read, and events already sent
            // stand.
            e.printStackTrace();
        } finally {
            // Closed on every outcome, including an exception.
            iterator.close();
        }
    }

    /**
     * Zwraca liczbę obiektów na kolejce.
     *
     * @return liczba obiektów na kolejce
     */
    int size() {
        return items.size();
    }

    /**
     * Zwraco obiekt zlecenia o podanym indeksie.
     *
     * @param index indeks zlecenia na kolejce
     * @return zlecenie
     */
    OrderItem get(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Zwraca element kejki o podanym 'id zlecenia'. Pozwala sprawdzić, czy
     * element jest już na kolejce.
     *
     * @param id id zlecenia
     * @return zlecenie lub null
     */
    OrderItem findById(int id) {
        for (OrderItem element : items) {
            if (element.id == id) {
                return element;
            }
        }
        return null;
    }

    /**
     * Dodaje element na kolejkę; element bez id dostaje losowe id.
     *
     * @param item element
     */
    void add(OrderItem item) {
        // Only -1 counts as no id. The random id is not compared against ids already queued.
        if (item.getId() == -1) {
            item.id = ByteUtils.randomInt(1000000000);
        }
        items.add(item);
    }

    /**
     * Usuwa element kolejki o podanym indeksie.
     *
     * @param index indeks
     */
    void remove(int index) {
        if (index >= 0 && index < items.size()) {
            // The listener is told before the item leaves the list.
            service.onRemoved(this.get(index));
            items.remove(index);
            return;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Aktualizuje element kolejki o podanym indeksie danymi nowego obiektu.
     *
     * @param index indeks zastępowanego elementu kolejki
     * @param item nowy element
     */
    void replace(int index, OrderItem item) {
        if (index >= 0 && index < items.size()) {
            // The queued object is updated in place with false, so the passed item itself is never
            // stored.
            items.get(index).updateFrom(item, false);
            return;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Ustawia status elementu kolejki o podanym id na WAITING.
     *
     * @param orderId id zlecenia do oczekiwania
     */
    void setWaiting(int orderId) {
        OrderItem item = findById(orderId);
        if (item != null) {
            item.status = OrderStatus.WAITING;
        }
        if (service != null) {
            // Notified even when no queued item has this id.
            service.onWaiting(orderId);
        }
    }

    /**
     * Ustawia status zlecenia na DONE i powiadamia odbiorcę.
     *
     * @param orderId id zlecenia
     * @param operator nazwa operatora zlecenia lub null
     */
    void markDone(int orderId, String operator) {
        OrderItem item = findById(orderId);
        if (item != null) {
            item.status = OrderStatus.DONE;
            if (operator != null) {
                item.operator = operator; // jeśli podano operatora, przy którym wykonano, to taki jest w statusie DONE
            }
            // Built after the operator override, so it names the operator passed in when one was
            // given.
            item.doneMessage = "Zlecenie nr " + item.number + " operatora " + item.operator + " zostało wykonane.";
            // Any failure while reading the owner keeps the base message, and the exception is
            // dropped.
            try {
                String doctorName = item.getOwner().getName();
                if (!doctorName.equals(item.getOperator())) {
                    item.doneMessage += " Za zlecenie odpowiada teraz operator " + doctorName + ".";
                }
            } catch (Exception robbed) {
            }
        }
        if (service != null) {
            // Notified even when the id is unknown.
            service.onDone(orderId);
        }
    }

    /**
     * Ustawia ststus zlecenia na PARTIALDONE.
     *
     * @param orderId id zlecenia
     * @param operator nazwa operatora zlecenia lub null
     */
    void markPartialDone(int orderId, String operator) {
        // Unlike markDone, this sends no listener notification.
        OrderItem item = findById(orderId);
        if (item != null) {
            item.status = OrderStatus.PARTIALDONE;
            if (operator != null) {
                item.operator = operator; // jeśli podano operatora, przy którym wykonano, to taki jest w statusie PARTIALDONE
            }
            item.partialMessage = "Zlecenie nr " + item.number + " operatora " + item.operator + " zostało częściowo zrealizowane";
            // Any failure while reading the owner keeps the base message, and the exception is
            // dropped.
            try {
                String doctorName = item.getOwner().getName();
                if (!doctorName.equals(item.getOperator())) {
                    item.partialMessage += " Za zlecenie odpowiada teraz operator " + doctorName + ".";
                }
            } catch (Exception robbed) {
            }
        }
    }

    /**
     * Przywraca status 'WAITING' dla podanego zlecenia.
     *
     * @param orderId id zlecenia
     */
    void resetToWaiting(int orderId) {
        OrderItem item = findById(orderId);
        if (item != null) {
            // No listener notification, unlike setWaiting.
            item.status = OrderStatus.WAITING;
        }
    }

    /**
     * Daje listę niezerowaych komunikatów o wykonaniu zlecenia.
     *
     * @return lista komunikatów
     */
    List<String> getDoneMessages() {
        List<String> results = new ArrayList<>();
        for (OrderItem item : items) {
            // Messages cleared to null are skipped, so each message is returned until cleared.
            if (item.status == OrderStatus.DONE && item.doneMessage != null) {
                results.add(item.doneMessage);
            }
        }
        return results;
    }

    /**
     * Usuwa komunikaty podanego operatora zwracane przez {@link #getDoneMessages()}.
     */
    void clearDoneMessage(String operator) {
        for (OrderItem item : items) {
            // A DONE item with a null operator throws NullPointerException here; a null argument
            // matches no item.
            if (item.status == OrderStatus.DONE && item.operator.equals(operator)) {
                item.doneMessage = null;
            }
        }
    }

    /**
     * Daje listę niezerowaych komunikatów o częściowym wykonaniu zlecenia.
     *
     * @return lista komunikatów
     */
    List<String> getPartialMessages() {
        List<String> results = new ArrayList<>();
        for (OrderItem item : items) {
            if (item.status == OrderStatus.PARTIALDONE && item.partialMessage != null) {
                results.add(item.partialMessage);
            }
        }
        return results;
    }

    /**
     * Usuwa komunikaty podanego operatora zwracane przez {@link #getPartialMessages()}.
     */
    void clearPartialMessage(String operator) {
        for (OrderItem item : items) {
            // A PARTIALDONE item with a null operator throws NullPointerException here; a null
            // argument matches no item.
            if (item.status == OrderStatus.PARTIALDONE && item.operator.equals(operator)) {
                item.partialMessage = null;
            }
        }
    }
}
