package app.model;

/**
 * The months in Calendar.MONTH order (January is 0), with their short labels.
 */
public enum Month {
    JANUARY("Jan"), FEBRUARY("Feb"), MARCH("Mar"), APRIL("Apr"), MAY("May"), JUNE("Jun"),
    JULY("Jul"), AUGUST("Aug"), SEPTEMBER("Sep"), OCTOBER("Oct"), NOVEMBER("Nov"), DECEMBER("Dec");

    private final String label;

    Month(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static Month fromIndex(int index) {
        return values()[index];
    }
}
