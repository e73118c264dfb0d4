package com.brivovex.mobile.android.sports120.twitter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.util.Log;

public class FragTools {

	/**
	 * Finds this fragment's target fragment or host activity provided it
	 * implements the specified interface.
	 * 
	 * @param fragment
	 *            The fragment instance.
	 * @param listenerClass
	 *            The interface this fragment listener must implement.
	 * 
	 * @return The listener the target fragment or host activity, or null if neither implements it.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T findListener(Fragment fragment, Class<T> listenerClass) {
		// The target fragment takes precedence over the host activity; null is returned rather
		// than thrown, so callers must check it.
		T listener = null;
		Fragment target = fragment.getTargetFragment();
		if (target != null && listenerClass.isInstance(target)) {
			listener = (T) target;
		} else {
			Activity act = fragment.getActivity();
			// isInstance is false for a null activity, so a detached fragment ends up in the
			// warning branch.
			if (listenerClass.isInstance(act)) {
				listener = (T) act;
			} else {
				Log.w("FragTools", listenerClass.getName()+" : host activity or target fragment doesn't implement listening interface");
			}
		}
		return listener;
	}
	
	/**
	 * This call will make sure the parent activity or the target fragment
	 * implements the required listener interface. If neither does
	 * then the call will throw an exception. Otherwise nothing will happen.
	 * 
	 * Use this in your onCreate method where a listener is required for your
	 * fragment.
	 * 
	 * @throws MustImplementInterfaceException if listener requirement is not met
	 */
	@SuppressWarnings("rawtypes")
	public static void requireListener(Fragment fragment, Class listenerClass) {
		Fragment target = fragment.getTargetFragment();
		// A target that does not implement the interface is still accepted when the activity does,
		// matching the fallback order in findListener.
		if (target != null && !listenerClass.isInstance(target) && !listenerClass.isInstance(fragment.getActivity())) {
			throw new MustImplementInterfaceException(listenerClass);
		} else if (target == null && !listenerClass.isInstance(fragment.getActivity())) {
			throw new MustImplementInterfaceException(listenerClass);
		}
	}

	/**
	 * Both exceptions share the same serialVersionUID value.
	 */
	public static class NoTargetListenerFound extends RuntimeException {
		private static final long serialVersionUID = -5901707286287177675L;

		public NoTargetListenerFound(Class<?> listenerClass) {
			super("The fragment's activity or its target fragement did not implement: "+listenerClass.getSimpleName());
		}
	}
    
	public static class MustImplementInterfaceException extends RuntimeException {
		private static final long serialVersionUID = -5901707286287177675L;

		public MustImplementInterfaceException(@SuppressWarnings("rawtypes") Class listenerClass) {
			super("Calling Activity or target Fragment must implement "+listenerClass.getSimpleName());
		}
	}
}
