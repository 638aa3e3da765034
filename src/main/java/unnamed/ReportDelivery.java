/*
 * Holds the report delivery formats as an enum whose one constant carries the text value "html".
 */
package unnamed;

/**
 * How a report is delivered.
 */
public final class ReportDelivery {

    public enum Format {
        HTML("html");

        private final String value;

        Format(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
