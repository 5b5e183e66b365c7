package talbevan.com.activity;

/**
 * Stand-in for the ad service (the type of AdsUtils.myAds). Ad services are not rebuilt here:
 * this plain class shows no ads and loads nothing.
 */
public class Ads {
}
