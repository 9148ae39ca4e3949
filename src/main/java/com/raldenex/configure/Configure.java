/*
 * Holds the app's shared string constants: key strings at the top level, then in HTTP the server
 * base addresses, the endpoint paths in PORT and the HTML page addresses built from URL. Fields
 * declared in an interface are implicitly public, static and final, so every value is a
 * compile-time constant read as Configure.X or Configure.HTTP.PORT.X. ChitchatAdapter in this
 * document reads HTTP.URL and prefixes it to relative avatar paths.
 */
package com.raldenex.configure;

public interface Configure{
	/**
	 * Each top-level constant is a key string. Renaming a field is harmless, but changing its
	 * string value changes what every caller stores or looks up under it.
	 */
	public static final String APP_ID = "app_id";

	public static final String APP_TOKEN = "app_token";
	
	public static final String SUB_ACCOUNT = "sub_account";

	public static final String SUB_TOKEN = "sub_token";

	public static final String VOIP_ACCOUNT = "voip_account";

	public static final String VOIP_PASSWORD = "voip_password";

	public static final String ISHAVENEWMSG = "isHaveNewMsg";

	public static final String WHICHACTIVITY = "whichActivity";
	
	public static final String DEVICE_TOKEN = "devicetoken";
	

	/**
	 * Nested interface that groups the server addresses; its members are reached as
	 * Configure.HTTP.X.
	 */
	public interface HTTP {

		/**
		 * This is a boxed Boolean rather than a primitive. It still auto-unboxes in conditions,
		 * and because it is final it cannot be switched at runtime.
		 */
		public static final Boolean DEBUG = false;

		public static final String SERVER = "http://api.clinic.example";

		/**
		 * URL is derived from SERVER, so changing SERVER also moves URL, API_URL and the three
		 * HTML pages at the end. URL ends with a slash so a relative path can be appended
		 * directly, as ChitchatAdapter does with HTTP.URL plus a photo path.
		 */
		public static final String URL = SERVER + "/YCYL/";
		/**
		 * API_URL is URL plus one more segment. PORT paths have no leading slash, so API_URL
		 * followed by a PORT path such as USER_LOGIN joins with exactly one separator.
		 */
		public static final String API_URL = URL + "app/";
		
		/**
		 * MAP_URL is an absolute address on a separate host and does not follow SERVER.
		 */
		public static final String MAP_URL = "http://wx.clinic.example/YLWX/html/map.htm";
		

		/**
		 * Holds relative endpoint paths only, each made of a controller segment and an action
		 * segment. None of them can be used without a base prefix.
		 */
		public interface PORT {

			public static final String USER_LOGIN = "clientLogin/login";

			public static final String USER_REGISTER = "reg/phone";

			public static final String GAIN_CONFIRMCODE = "sendSms/identifyingCode";

			public static final String RESETPSW = "clientLogin/resetPwd";

			public static final String CHANGEPSW = "clientLogin/modifyPwd";

			public static final String SUGGEST = "feedBack/userAdvise";

			public static final String GET_INFORMATION = "publicData/selectPublicData";

			public static final String PERFECT_INFO = "doctor/perfectBaseInfo";// 医生信息保存
			
			public static final String MEDICINECASE_LIST = "medicineCase/list";//获取病症

			public static final String GET_HOSPTTAL = "hospital/selectAllHospital";
			
			public static final String VERIFYQUALIFICATION = "doctor/verifyQualification"; // 获取是否已经审核

			public static final String GET_WORKS = "hospital/selectOffice";
			
			public static final String QUERYBASEINFO = "doctor/queryBaseInfo";

			public static final String GET_CONSULATION = "consultation/detail";

			public static final String SUBDOCTORSCHE = "schedule/addSchedule";// 添加值班表到服务器
			public static final String REMOVESCHEDULE = "schedule/removeSchedule";//删除当前取消的值班表
			public static final String DOCTORRESERVATIONTIMEPLAN = "reservation/doctorReservationTimePlan";

			public static final String MYPATIENT = "doctor/mySick";

			public static final String SICKDETAIL = "doctor/sickDetail";

			public static final String DESEASE_SEARCH = "disease/selectDiseaseByName";

			public static final String GET_DISEASE = "disease/selectDocDisease";

			public static final String MEDICINE_SEARCH = "medicine/selectAll";

			public static final String BANNER_SELECT = "banner/select";

			public static final String BANNER_ADVERTISING = "banner/advertising";
			
			public static final String ARTICLE_LIST = "article/list";

			public static final String JPUSH_BINDING = "jpush/binding";
			
			public static final String JPUSH_UNBINDING = "jpush/unbinding";
			
			public static final String MESSAGE_SAVE = "message/save";
			
			public static final String MESSAGE_CLOSEMESSAGE = "message/closeMessage";
			
			public static final String GETMESSAGEBYORDERID = "message/getMessageByOrderId";
			
			public static final String GETFREEDATE = "reservation/reservationDoctorDateInfo";
			
			public static final String GETDOCYUYUELIST = "docYuyue/getDocYuyueList";
			
			public static final String PAY_GETALLBANKS = "pay/getAllBanks";
			
			public static final String REGISTER_PROTOCOL = "reg/agreement";
			
			public static final String DOCTOR_BINDBANKCARD = "doctor/bindBankCard";
			
			public static final String DOCTOR_GETBANKCARD = "doctor/getBankCard";
			
			public static final String PAY_WITHDRAWALS = "pay/withdrawals";
			
			public static final String MYREMARK = "reviews/queryReviewsByDocId";
			
			public static final String CS_MYQUESTIONS = "cs/myQuestions";
			
			public static final String CS_MESSAGE = "cs/message";
			
			public static final String CS_SYSLIST = "cs/syslist";
			
			public static final String GET_VIDEO_LIST = "video/getYuyuePatientList";
			
			public static final String UPDATE = "version/upgrade";
			
			public static final String UPLOADHEAD = "photo/head";
			
			public static final String ADDDIAGNOIS = "diagnosis/add";
			
			public static final String DOCTOR_MYWALLETDETAIL = "doctor/myWalletDetail";
			
			public static final String MYWALLET = "doctor/mywallet";
			
			public static final String MAP_LOADCONSU = "map/loadConsu";
			
			public static final String MAP_LOADCONSUDETAIL = "map/loadConsuDetail";
			
			public static final String MAP_INITBUTTONINFO = "map/initButtonInfo";
			
			public static final String NOTICELIST = "notice/list";
			
			public static final String NOTICE_UPDATESTATUS = "notice/updatestatus";
			
			public static final String UPDATEVSTATUS = "video/updateVstatus";
			
			public static final String RESERVATION_DOCTORTIMEINFOBYTIMES = "reservation/doctorTimeInfoByTimes";
			
			

		}

		/**
		 * These pages sit directly under URL, not under API_URL, so they resolve outside the app/
		 * segment.
		 */
		public static final String PROTOCAL = URL + "html/doctorinpr.html";
		public static final String ABOUTUSURL = URL + "html/docaboutme.html";
		public static final String GAINCASHPROTOCAL=URL+"html/withdrawal.html";
	}

}
