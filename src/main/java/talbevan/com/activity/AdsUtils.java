/*
 * Holds one shared, mutable ad object and a set of fixed string constants. The constants come in
 * triples of Full, Matrix and AppID values, one triple per name prefix. They are read by name from
 * other classes.
 */
package talbevan.com.activity;

public class AdsUtils {
					
	
	/**
	 * Public, static and not final, so any class can replace it. All code in the process shares
	 * the one reference.
	 */
	public static Ads myAds;
	/**
	 * These constants and all the others below are compile-time String constants. The Java
	 * compiler copies their values into any class that reads them, so that class must be
	 * recompiled after a value here changes.
	 */
	public static final String AdsUnitID_Full="";
	public static final String AdsUnitID_Matrix="";
	

	public static final String AppID="";

	public static final String IcamAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String IcamAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String IcamAppID="YOUR_APP_ID";


	public static final String talbevan_com_foscam_Full="YOUR_AD_UNIT_ID";
	public static final String talbevan_com_foscam_Matrix="YOUR_AD_UNIT_ID";
	public static final String talbevan_com_foscam_AppID="YOUR_APP_ID";



	public static final String AVTechAdsUnitID_Full="";
	public static final String AVTechAdsUnitID_Matrix="";

	public static final String AVTechAppID="";
	
	public static final String EvocamAdsUnitID_Full="";
	public static final String EvocamAdsUnitID_Matrix="";

	public static final String EvocamAppID="";
	
	public static final String EasyNAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String EasyNAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String EasyNAppID="YOUR_APP_ID";
	
	public static final String _2NAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String _2NAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String _2NAppID="YOUR_APP_ID";
	
	public static final String _7LinksAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String _7LinksAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String _7LinksAppID="YOUR_APP_ID";
	
	public static final String AbusAdsUnitID_Full="";
	public static final String AbusAdsUnitID_Matrix="";

	public static final String AbusAppID="";
	
	
	public static final String GrandTecAdsUnitID_Full="";
	public static final String GrandTecAdsUnitID_Matrix="";

	public static final String GrandTecAppID="";
	
	public static final String ZmodoAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String ZmodoAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String ZmodoAppID="YOUR_APP_ID";
	
	public static final String ApexisAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String ApexisAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String ApexisAppID="YOUR_APP_ID";
	
	public static final String NightOwlAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String NightOwlAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String NightOwlAppID="YOUR_APP_ID";
	
	public static final String X10AdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String X10AdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String X10AppID="YOUR_APP_ID";
	
	public static final String TenvisAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String TenvisAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String TenvisAppID="YOUR_APP_ID";
	
	public static final String EyeSightAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String EyeSightAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String EyeSightAppID="YOUR_APP_ID";
	
	public static final String KGuardAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String KGuardAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String KGuardAppID="YOUR_APP_ID";
	
	public static final String DericamAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String DericamAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String DericamAppID="YOUR_APP_ID";
	
	public static final String MobotixAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String MobotixAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String MobotixAppID="YOUR_APP_ID";
	
	public static final String InstarAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String InstarAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String InstarAppID="YOUR_APP_ID";
	
	public static final String NeoAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String NeoAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String NeoAppID="YOUR_APP_ID";
	
	public static final String BrickcomAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String BrickcomAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String BrickcomAppID="YOUR_APP_ID";
	
	public static final String LevelOneAdsUnitID_Full="";
	public static final String LevelOneAdsUnitID_Matrix="";

	public static final String LevelOneAppID="";
	
	public static final String TRENDnetAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String TRENDnetAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String TRENDnetAppID="YOUR_APP_ID";
	
	public static final String MarmitekAdsUnitID_Full="";
	public static final String MarmitekAdsUnitID_Matrix="";

	public static final String MarmitekAppID="";
	
	public static final String WanscamAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String WanscamAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String WanscamAppID="YOUR_APP_ID";
	
	public static final String WansviewAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String WansviewAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String WansviewAppID="YOUR_APP_ID";
	
	public static final String iControlAdsUnitID_Full="";
	public static final String iControlAdsUnitID_Matrix="";

	public static final String iControlAppID="";
	
	public static final String EdimaxAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String EdimaxAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String EdimaxAppID="YOUR_APP_ID";
	
	public static final String SitecomAdsUnitID_Full="";
	public static final String SitecomAdsUnitID_Matrix="";

	public static final String SitecomAppID="";
	
	public static final String SmartTeckAdsUnitID_Full="";
	public static final String SmartTeckAdsUnitID_Matrix="";

	public static final String SmartTeckAppID="";
	
	public static final String GeovisionAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String GeovisionAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String GeovisionAppID="YOUR_APP_ID";
	
	public static final String PanasonicAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String PanasonicAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String PanasonicAppID="YOUR_APP_ID";
	
	public static final String AllnetAdsUnitID_Full="";
	public static final String AllnetAdsUnitID_Matrix="";

	public static final String AllnetAppID="";
	
	public static final String PlanetAdsUnitID_Full="";
	public static final String PlanetAdsUnitID_Matrix="";

	public static final String PlanetAppID="";
	
	public static final String HedenAdsUnitID_Full="";
	public static final String HedenAdsUnitID_Matrix="";

	public static final String HedenAppID="";
	
	public static final String AsgariAdsUnitID_Full="";
	public static final String AsgariAdsUnitID_Matrix="";

	public static final String AsgariAppID="";
	
	public static final String AirLiveAdsUnitID_Full="";
	public static final String AirLiveAdsUnitID_Matrix="";

	public static final String AirLiveAppID="";
	
	public static final String HamaAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String HamaAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String HamaAppID="YOUR_APP_ID";
	
	public static final String TpLinkAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String TpLinkAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String TpLinkAppID="YOUR_APP_ID";
	
	public static final String SonyAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String SonyAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String SonyAppID="YOUR_APP_ID";
	
	public static final String ElroAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String ElroAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String ElroAppID="YOUR_APP_ID";
	
	public static final String VideoIQAdsUnitID_Full="";
	public static final String VideoIQAdsUnitID_Matrix="";

	public static final String VideoIQAppID="";
	
	public static final String DedicatedMicrosAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String DedicatedMicrosAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String DedicatedMicrosAppID="YOUR_APP_ID";
	
	public static final String VstarcamAdsUnitID_Full="";
	public static final String VstarcamAdsUnitID_Matrix="";

	public static final String VstarcamAppID="";
	
	public static final String MicrosevenAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String MicrosevenAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String MicrosevenAppID="YOUR_APP_ID";
	
	public static final String QQZMAdsUnitID_Full="";
	public static final String QQZMAdsUnitID_Matrix="";

	public static final String QQZMAppID="";
	
	public static final String WebcamxpAdsUnitID_Full="";
	public static final String WebcamxpAdsUnitID_Matrix="";

	public static final String WebcamxpAppID="";
	
	public static final String ZavioAdsUnitID_Full="";
	public static final String ZavioAdsUnitID_Matrix="";

	public static final String ZavioAppID="";
	
	public static final String MaginonAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String MaginonAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String MaginonAppID="YOUR_APP_ID";
	
	public static final String TimhilloneAdsUnitID_Full="";
	public static final String TimhilloneAdsUnitID_Matrix="";

	public static final String TimhilloneAppID="";
	
	public static final String IntellinetAdsUnitID_Full="";
	public static final String IntellinetAdsUnitID_Matrix="";

	public static final String IntellinetAppID="";
	
	public static final String VPONAdsUnitID_Full="";
	public static final String VPONAdsUnitID_Matrix="";

	public static final String VPONAppID="";
	
	public static final String AirlinkAdsUnitID_Full="";
	public static final String AirlinkAdsUnitID_Matrix="";

	public static final String AirlinkAppID="";
	
	public static final String AstakAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String AstakAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String AstakAppID="YOUR_APP_ID";
	
	public static final String AxisAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String AxisAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String AxisAppID="YOUR_APP_ID";
	
	public static final String BoschAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String BoschAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String BoschAppID="YOUR_APP_ID";
	
	public static final String CiscoAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String CiscoAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String CiscoAppID="YOUR_APP_ID";
	
	public static final String DefenderAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String DefenderAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String DefenderAppID="YOUR_APP_ID";
	
	public static final String DigitusAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String DigitusAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String DigitusAppID="YOUR_APP_ID";
	
	public static final String DlinkAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String DlinkAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String DlinkAppID="YOUR_APP_ID";
	
	public static final String EYEMAXAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String EYEMAXAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String EYEMAXAppID="YOUR_APP_ID";
	
	public static final String FoscamAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String FoscamAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String FoscamAppID="YOUR_APP_ID";
	
	public static final String AVIOSYSAdsUnitID_Full="";
	public static final String AVIOSYSAdsUnitID_Matrix="";

	public static final String AVIOSYSAppID="";
	
	public static final String LinksysAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String LinksysAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String LinksysAppID="YOUR_APP_ID";
	
	public static final String MeritLilinAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String MeritLilinAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String MeritLilinAppID="YOUR_APP_ID";
	
	public static final String LoftekAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String LoftekAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String LoftekAppID="YOUR_APP_ID";
	
	public static final String UbiquitiAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String UbiquitiAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String UbiquitiAppID="YOUR_APP_ID";
	
	public static final String SecuritySpyAdsUnitID_Full="";
	public static final String SecuritySpyAdsUnitID_Matrix="";

	public static final String SecuritySpyAppID="";
	
	public static final String GrandstreamAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String GrandstreamAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String GrandstreamAppID="YOUR_APP_ID";
	
	public static final String HootooAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String HootooAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String HootooAppID="YOUR_APP_ID";

	public static final String TalbeVanLiteAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String TalbeVanLiteAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String TalbeVanLiteAppID="YOUR_APP_ID";
	
	public static final String PelcoAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String PelcoAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String PelcoAppID="YOUR_APP_ID";
	
	public static final String VivotekAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String VivotekAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String VivotekAppID="YOUR_APP_ID";
	
	public static final String Storage_OptionsAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String Storage_OptionsAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String Storage_OptionsAppID="YOUR_APP_ID";

	public static final String SVATAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String SVATAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String SVATAppID="YOUR_APP_ID";

	public static final String ToshibaAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String ToshibaAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

	public static final String ToshibaAppID="YOUR_APP_ID";
	
	public static final String SharxAdsUnitID_Full="";
	public static final String SharxAdsUnitID_Matrix="";

	public static final String SharxAppID="";

	/**
	 * This triple lists AppID before the two unit IDs. It is read by name like the others, so the
	 * order of declaration has no effect.
	 */
	public static final String YCamAppID="YOUR_APP_ID";
	public static final String YCamAdsUnitID_Full="YOUR_AD_UNIT_ID";
	public static final String YCamAdsUnitID_Matrix="YOUR_AD_UNIT_ID";

}
