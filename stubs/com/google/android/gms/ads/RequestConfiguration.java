// Stand-in for the Google Mobile Ads SDK (not served): the ad request settings (content rating, child and under-age tags) as set.
package com.google.android.gms.ads;

/**
 * Holds the ad request settings as its Builder sets them. toBuilder copies all three fields back,
 * so a caller can change one and build again.
 */
public class RequestConfiguration
{
	public static final String MAX_AD_CONTENT_RATING_G = "G";
	public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
	public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;

	private final String mMaxAdContentRating;
	private final int mTagForChildDirectedTreatment;
	private final int mTagForUnderAgeOfConsent;

	private RequestConfiguration(Builder builder)
	{
		mMaxAdContentRating = builder.mMaxAdContentRating;
		mTagForChildDirectedTreatment = builder.mTagForChildDirectedTreatment;
		mTagForUnderAgeOfConsent = builder.mTagForUnderAgeOfConsent;
	}

	public Builder toBuilder()
	{
		Builder builder = new Builder();
		builder.mMaxAdContentRating = mMaxAdContentRating;
		builder.mTagForChildDirectedTreatment = mTagForChildDirectedTreatment;
		builder.mTagForUnderAgeOfConsent = mTagForUnderAgeOfConsent;
		return builder;
	}

	public static class Builder
	{
		// -1: not specified
		private String mMaxAdContentRating = "";
		private int mTagForChildDirectedTreatment = -1;
		private int mTagForUnderAgeOfConsent = -1;

		public Builder setMaxAdContentRating(String maxAdContentRating) { mMaxAdContentRating = maxAdContentRating; return this; }
		public Builder setTagForChildDirectedTreatment(int tag) { mTagForChildDirectedTreatment = tag; return this; }
		public Builder setTagForUnderAgeOfConsent(int tag) { mTagForUnderAgeOfConsent = tag; return this; }
		public RequestConfiguration build() { return new RequestConfiguration(this); }
	}
}
