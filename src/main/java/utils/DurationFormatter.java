package utils;

/** Checks on module data from the LAN. */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    /** Whether a discovery reply names a module id (letters, digits, '-' and '_'). */
    public static boolean isValid(String moduleType) {
        return moduleType != null && moduleType.matches("[A-Za-z0-9_-]+");
    }
}
