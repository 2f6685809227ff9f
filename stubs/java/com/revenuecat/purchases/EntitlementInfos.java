package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing SDK's (RevenueCat) entitlement list, by identifier.
 */
public class EntitlementInfos
{
	private final Map<String, EntitlementInfo> all;

	EntitlementInfos(Map<String, EntitlementInfo> all)
	{
		this.all = all;
	}

	public EntitlementInfo get(String identifier)
	{
		return all.get(identifier);
	}

	public Map<String, EntitlementInfo> getActive()
	{
		Map<String, EntitlementInfo> active = new HashMap<String, EntitlementInfo>();
		for (Map.Entry<String, EntitlementInfo> entry : all.entrySet())
			if (entry.getValue().isActive())
				active.put(entry.getKey(), entry.getValue());
		return active;
	}
}
