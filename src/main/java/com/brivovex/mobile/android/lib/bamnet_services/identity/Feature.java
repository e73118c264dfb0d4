package com.brivovex.mobile.android.lib.bamnet_services.identity;

/**
 * A {@link Feature} is a named service that may be accessible to an {@link Identity}.
 *
 */
@SuppressWarnings("serial")
public class Feature {
	private String name;
	
	/**
	 * The name may be null; hasFeature treats a null or empty name as never matching.
	 */
	public Feature( String featureName ) {
		this.name = featureName;
	}

	/**
	 * Returns the feature name.
	 */
	public String getName() {
		return name;
	}
}
