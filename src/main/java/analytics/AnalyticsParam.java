package analytics;

public enum AnalyticsParam
{
	PLATFORM,
	CAMPAIGN,
	LICENSE_KEY,
	NETWORK,
	SERVER,
	INTERNET,
	STATE,
	REMOTE_ID,
	IR_MODULE
}
