package co.tallatia.soltag;

/**
 * How TagContainerLayout treats taps: NONE only reports them, SINGLE_CHOICE also marks the
 * tapped tag as the one selected tag.
 */
public enum LayouMode {
    NONE,
    SINGLE_CHOICE
}
