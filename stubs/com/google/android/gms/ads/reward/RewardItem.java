// Stand-in for the ad service (not the real SDK): the reward for one watched video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
