package unnamed;

/**
 * Told when the user confirms a reward dialog.
 */
public interface RewardListener {
    void onConfirmed();
}
