/*
 * Resolves the lock-screen types and the smart boost and smart lock switches. Types come from the
 * SDK listener's int settings, using the helper's keys and defaults. Each switch reads the local
 * preference once the user has set it and the listener's config value before that. Both switches
 * return false while the helper is missing or disabled. Each setter records the value, marks the
 * switch as user-changed and stamps the time it was turned off.
 */
package com.seltarix.lockscreen.util;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.sdk.LockScreenSdk;

public final class SmartSwitches {
	
	public static LockScreenTypeEnum getLockScreenType() {
			// Reads the stored code under the helper's key, falling back to the code of the
			// helper's default type, and maps it to the enum.
			return LockScreenTypeEnum.getEnumByCode(LockScreenSdk
					.getInstance()
					.getListener()
					.getInt(LockScreenSdk.getInstance().getHelper().getLockScreenTypeKey(),
							LockScreenSdk.getInstance().getHelper().getDefaultLockScreenType().code));
	}

	public static LockScreenTypeEnum getSecondaryLockScreenType() {
		return LockScreenTypeEnum.getEnumByCode(LockScreenSdk.getInstance().getListener().getInt(LockScreenSdk.getInstance().getHelper().getSecondaryLockScreenTypeKey(),LockScreenSdk.getInstance().getHelper().getDefaultSecondaryLockScreenType().code));
	}

	public static boolean isSmartBoostEnabled() {
		if (LockScreenSdk.getInstance().getHelper()!=null&&LockScreenSdk.getInstance().getHelper().isEnabled()) {
				// Once the user has toggled the switch, the local preference wins over the
				// listener's config value for good, because nothing here clears the changed flag.
				if(hasUserChangedSmartBoost()){
					return PrefsFacade.getBoolean(LockScreenSdk.getInstance().getContext(), LockScreenSdk.getInstance().getHelper().getSmartBoostPrefKey(), LockScreenSdk.getInstance().getHelper().getSmartBoostDefault());
				}else{
					return LockScreenSdk.getInstance().getListener().getBoolean(LockScreenSdk.getInstance().getHelper().getSmartBoostConfigKey(), LockScreenSdk.getInstance().getHelper().getSmartBoostDefault());
				}
				
		}
		return false;
	}

	public static boolean isSmartLockEnabled() {
			if (LockScreenSdk.getInstance().getHelper()!=null&&LockScreenSdk.getInstance().getHelper().isEnabled()) {
				if(hasUserChangedSmartLock()){
					return PrefsFacade.getBoolean(LockScreenSdk.getInstance().getContext(), LockScreenSdk.getInstance().getHelper().getSmartLockPrefKey(), LockScreenSdk.getInstance().getHelper().getSmartLockDefault());
				}else{
					return LockScreenSdk.getInstance().getListener().getBoolean(LockScreenSdk.getInstance().getHelper().getSmartLockConfigKey(), LockScreenSdk.getInstance().getHelper().getSmartLockDefault());
				}
			}
		return false;
	}

	public static void setSmartBoostEnabled(boolean enabled) {
		PrefsFacade.putBoolean(LockScreenSdk.getInstance().getContext(),
				LockScreenSdk.getInstance().getHelper().getSmartBoostPrefKey(), enabled);
		// The value is written before the changed flag, so a reader that sees the flag already
		// finds the user's value.
		PrefsFacade.putBoolean(LockScreenSdk.getInstance().getContext(),"key_has_user_changed_smartboost_status", true);
		// Only turning the switch off records a timestamp; turning it on leaves the last off-time
		// as it was.
		if(!enabled)
			PrefsFacade.putLong(LockScreenSdk.getInstance().getContext(),"key_smartboost_switch_off_time", System.currentTimeMillis());
	}

	public static boolean hasUserChangedSmartBoost(){
		return PrefsFacade.getBoolean(LockScreenSdk.getInstance().getContext(),"key_has_user_changed_smartboost_status", false);
	}
	
	public static void setSmartLockEnabled(boolean enabled) {
		PrefsFacade.putBoolean(LockScreenSdk.getInstance().getContext(),
				LockScreenSdk.getInstance().getHelper().getSmartLockPrefKey(), enabled);
		// Same order as the smart boost setter: the value is written first, then the changed flag.
		PrefsFacade.putBoolean(LockScreenSdk.getInstance().getContext(),"key_has_user_changed_smartlock_status", true);
		if(!enabled)
			PrefsFacade.putLong(LockScreenSdk.getInstance().getContext(),"key_smartlock_switch_off_time", System.currentTimeMillis());
	}
	
	public static boolean hasUserChangedSmartLock(){
		return PrefsFacade.getBoolean(LockScreenSdk.getInstance().getContext(),"key_has_user_changed_smartlock_status", false);
	}
}
