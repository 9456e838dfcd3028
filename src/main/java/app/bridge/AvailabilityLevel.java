package app.bridge;

/** Tingkat dukungan: cukup, lama, tanpa jembatan, atau tidak ada. */
public enum AvailabilityLevel {
    /**
     * Declaration order fixes ordinal(), so reordering changes comparisons and any ordinal-based
     * use.
     */
    CUKUP,
    LAMA,
    TANPA_JEMBATAN,
    TIDAK_ADA
}
