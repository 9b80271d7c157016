package app.tracking

// Told when the user earned the reward of a rewarded ad.
abstract class RewardCallback {
    abstract fun onRewarded()
}
