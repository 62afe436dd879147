/*
 * Holds a template's name and line definition, both fixed by the package-private constructor and
 * never reassigned.
 */
package unnamed;

/**
 * A report template loaded by the document printer (the printout of a pay-in or pay-out): its
 * name, the title of the printout, and the definition of its lines.
 */
public class ReportTemplate {

    final String name;
    final ReportDefinitions.Definition definition;

    ReportTemplate(String name, ReportDefinitions.Definition definition) {
        this.name = name;
        this.definition = definition;
    }
}
