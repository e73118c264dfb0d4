/*
 * Map from image size key to image URL; lookups use resource-defined keys.
 */
package com.brivovex.mobile.android.sports120.model.json.segment;

import java.util.HashMap;

public class Images extends HashMap<String, String>{
}
