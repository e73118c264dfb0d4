package com.brivovex.mobile.android.lib.bamnet_services.util;

import com.brivovex.mobile.android.lib.bamnet_services.identity.Identity;

import java.util.Iterator;
import java.util.List;

/**
 * Class designed to house some utility methods that are to be shared among several services
 * though may be useful to others. 
 *
 */
public class IdentityUtil {
	
	private static final String TAG = IdentityUtil.class.getName();

	/**
	 * Returns an identity with the same id and type of the given <code>identityToCompare</code>.
	 * It searches over the given list of identities checking for one that has the attributes
	 * 'id' and 'identityType' that match the <code>identityToCompare</code>.
	 * If found in the list, its fingerprint is updated from <code>identityToCompare</code>. 
	 * If not found, it returns null.
	 * 
	 * @param identities the list of local identities
	 * @param identityToCompare identity against which other identities are compared
	 * @return an identity with the same id and type of the given <code>identityToCompare</code>. 
	 * 		<code>null</code> otherwise.
	 */
	public static Identity findMatchingIdentity(final List<Identity> identities,
			final Identity identityToCompare) {

		if (identityToCompare == null 
				|| identities == null
				|| identityToCompare.getId() == null
				|| identities.size()==0) {
			  return null;
		}

		Iterator<Identity> it= identities.iterator();
		Identity localIdentity = null;

		while (it.hasNext()) {
			localIdentity = it.next();
			if (localIdentity.getIdentityType() == identityToCompare.getIdentityType() 
					&& localIdentity.getId().equalsIgnoreCase(identityToCompare.getId())){
				LogHelper.debug(TAG, "found identity in local:" + localIdentity.toString());
				LogHelper.debug(TAG, "idenitity to compare:" + identityToCompare);
				// Changes the matched element inside the caller's list, not a copy.
				localIdentity.setFingerprint(identityToCompare.getFingerprint());
				return localIdentity;
			}
		}
		return null;
	}
}
