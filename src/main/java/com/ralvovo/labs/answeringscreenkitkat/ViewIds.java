/*
 * Holds integer view IDs as static constants. Fields with an initializer are compile-time
 * constants that the compiler copies into every class reading them. The blank finals are instead
 * assigned once in the static block, so their values are read from this class at run time. The
 * constructor creates an instance with no state of its own, since every member is static.
 */
package com.ralvovo.labs.answeringscreenkitkat;

public final class ViewIds {
	/**
	 * Each value locates a view only if it equals the ID the packaged resources give that view; on
	 * a mismatch findViewById returns null, and the failure shows up at first use rather than
	 * here.
	 */
	public static final int action0 = 2131296295;
	public static final int action_bar = 2131296297;
	public static final int action_bar_activity_content = 2131296298;
	public static final int action_bar_container = 2131296299;
	public static final int action_bar_root = 2131296300;
	public static final int action_bar_spinner = 2131296301;
	public static final int action_bar_subtitle = 2131296302;
	public static final int action_bar_title = 2131296303;
	public static final int action_container = 2131296304;
	public static final int action_context_bar = 2131296305;
	public static final int action_divider = 2131296306;
	public static final int action_image = 2131296307;
	public static final int action_menu_divider = 2131296308;
	public static final int action_menu_presenter = 2131296309;
	public static final int action_mode_bar = 2131296310;
	public static final int action_mode_bar_stub = 2131296311;
	public static final int action_mode_close_button = 2131296312;
	public static final int action_settings = 2131296316;
	public static final int action_text = 2131296318;
	public static final int actions = 2131296319;
	public static final int activation = 2131296320;
	public static final int activity_chooser_view_content = 2131296321;
	public static final int add = 2131296323;
	/**
	 * addButton is the first blank final; like every field declared without a value, it gets
	 * exactly one assignment in the static block, and the class does not compile if that
	 * assignment is missing or repeated.
	 */
	public static final int addButton;
	public static final int alertTitle = 2131296325;
	public static final int answerFragment;
	public static final int async = 2131296329;
	public static final int audioButton;
	public static final int audio_mode_bluetooth;
	public static final int audio_mode_earpiece;
	public static final int audio_mode_speaker;
	public static final int audio_mode_wired_headset;
	public static final int blocking = 2131296338;
	public static final int bluetoothItem;
	public static final int bottom = 2131296340;
	public static final int bottomButtons;
	public static final int busy = 2131296347;
	public static final int buttonPanel = 2131296348;
	public static final int callButtonFragment;
	public static final int callCardFragment;
	public static final int callStateLabel;
	public static final int callTypeLabel;
	public static final int call_card = 2131296356;
	public static final int cancel_action = 2131296359;
	/**
	 * Changing an initialized constant such as this one reaches other classes only once they are
	 * recompiled, because they hold a copy of the old number; values set in the static block do
	 * not have that limit.
	 */
	public static final int cdmaMergeButton = 2131296360;
	public static final int cdmaMergeButtonImage = 2131296361;
	public static final int cdmaMergeButtonLabel = 2131296362;
	public static final int checkbox = 2131296369;
	public static final int chronometer = 2131296371;
	public static final int compoundBackgroundItem;
	public static final int conferenceCallerDisconnect = 2131296376;
	public static final int conferenceCallerName = 2131296377;
	public static final int conferenceCallerNumber = 2131296378;
	public static final int conferenceCallerNumberType = 2131296379;
	public static final int conferenceCallerSeparate = 2131296380;
	public static final int confirm = 2131296381;
	public static final int content = 2131296384;
	public static final int contentPanel = 2131296385;
	public static final int custom = 2131296387;
	public static final int customPanel = 2131296388;
	public static final int data = 2131296389;
	public static final int decor_content_parent = 2131296390;
	public static final int default_activity_button = 2131296391;
	public static final int dialpad = 2131296398;
	public static final int dialpadButton;
	public static final int dim_effect_for_secondary_photo = 2131296401;
	public static final int dtmfDialerField = 2131296407;
	public static final int dtmf_twelve_key_dialer_view = 2131296408;
	public static final int edit_query = 2131296409;
	public static final int eight = 2131296413;
	public static final int elapsedTime;
	public static final int end = 2131296415;
	public static final int endButton;
	public static final int end_padder = 2131296417;
	public static final int expand_activities_button = 2131296421;
	public static final int expanded_menu = 2131296422;
	public static final int fadeState;
	public static final int five = 2131296430;
	public static final int forever = 2131296434;
	public static final int four = 2131296435;
	public static final int glow_pad_view;
	public static final int group_divider = 2131296440;
	public static final int handsetItem;
	/**
	 * As a blank final, holdButton is not a constant expression, so it cannot be a case label in a
	 * switch over view IDs and has to be compared with if or else instead; initialized fields such
	 * as holdSwapSpacer can be case labels.
	 */
	public static final int holdButton;
	public static final int holdSwapSpacer = 2131296443;
	public static final int home = 2131296444;
	public static final int icon = 2131296446;
	public static final int icon_group = 2131296447;
	public static final int image = 2131296449;
	public static final int in_call_and_button_container = 2131296450;
	public static final int in_call_card_container = 2131296451;
	public static final int info = 2131296454;
	public static final int italic = 2131296455;
	public static final int label;
	public static final int labelAndNumber = 2131296458;
	public static final int left = 2131296461;
	public static final int line1 = 2131296462;
	public static final int line3 = 2131296463;
	public static final int listMode = 2131296464;
	public static final int list_item = 2131296465;
	/**
	 * ViewIds.main and LayoutIds.main hold different values for different resource types; a view
	 * ID belongs in findViewById and a layout ID in inflation or setContentView, and swapping them
	 * does not find the intended resource.
	 */
	public static final int main = 2131296466;
	public static final int manageConferenceButton = 2131296467;
	public static final int manageConferenceButtonImage = 2131296468;
	public static final int manageConferenceButtonLabel = 2131296469;
	public static final int media_actions = 2131296472;
	public static final int mergeButton;
	public static final int message = 2131296474;
	public static final int moreIndicatorItem;
	public static final int multiply = 2131296480;
	public static final int muteButton;
	public static final int name;
	public static final int nine = 2131296485;
	public static final int no_reply = 2131296486;
	public static final int none = 2131296487;
	public static final int normal = 2131296488;
	public static final int not_reachable = 2131296489;
	public static final int notification_background = 2131296490;
	public static final int notification_main_column = 2131296491;
	public static final int notification_main_column_container = 2131296492;
	public static final int one = 2131296495;
	public static final int parentPanel = 2131296505;
	public static final int phoneNumber;
	public static final int photo;
	public static final int pound = 2131296511;
	public static final int primary_call_banner = 2131296513;
	public static final int primary_call_info = 2131296514;
	public static final int progress_circular = 2131296519;
	public static final int progress_horizontal = 2131296520;
	public static final int providerAddress;
	public static final int providerInfo;
	public static final int providerLabel;
	public static final int radio = 2131296524;
	public static final int right = 2131296526;
	public static final int right_icon = 2131296527;
	public static final int right_side = 2131296528;
	public static final int screen = 2131296532;
	public static final int scrollIndicatorDown = 2131296534;
	public static final int scrollIndicatorUp = 2131296535;
	public static final int scrollView = 2131296536;
	public static final int search_badge = 2131296538;
	public static final int search_bar = 2131296539;
	public static final int search_button = 2131296540;
	public static final int search_close_btn = 2131296541;
	public static final int search_edit_frame = 2131296542;
	public static final int search_go_btn = 2131296543;
	public static final int search_mag_icon = 2131296544;
	public static final int search_plate = 2131296545;
	public static final int search_src_text = 2131296546;
	public static final int search_voice_btn = 2131296547;
	public static final int secondaryCallName = 2131296549;
	public static final int secondaryCallPhoto = 2131296550;
	public static final int secondaryCallStatus = 2131296553;
	public static final int secondary_call_info = 2131296554;
	public static final int select_dialog_listview = 2131296557;
	public static final int seven = 2131296559;
	public static final int shortcut = 2131296561;
	public static final int six = 2131296565;
	public static final int spacer = 2131296572;
	public static final int speakerphoneOffItem;
	public static final int speakerphoneOnItem;
	public static final int split_action_bar = 2131296578;
	public static final int src_atop = 2131296579;
	public static final int src_in = 2131296580;
	public static final int src_over = 2131296581;
	public static final int star = 2131296582;
	public static final int start = 2131296583;
	public static final int status_bar_latest_event_content = 2131296584;
	public static final int submenuarrow = 2131296586;
	public static final int submit_area = 2131296587;
	public static final int supplementary_info_container;
	public static final int swapButton;
	public static final int tabMode = 2131296591;
	public static final int tag_transition_group = 2131296597;
	public static final int tag_unhandled_key_event_manager = 2131296598;
	public static final int tag_unhandled_key_listeners = 2131296599;
	public static final int text = 2131296600;
	public static final int text2 = 2131296601;
	public static final int textSpacerNoButtons = 2131296602;
	public static final int textSpacerNoTitle = 2131296603;
	public static final int three = 2131296612;
	public static final int time = 2131296613;
	public static final int title = 2131296614;
	public static final int titleDividerNoCustom = 2131296615;
	public static final int title_template = 2131296616;
	public static final int top = 2131296617;
	public static final int topPanel = 2131296618;
	public static final int two = 2131296625;
	public static final int unconditional = 2131296628;
	public static final int uniform = 2131296629;
	public static final int up = 2131296631;
	public static final int voice = 2131296636;
	public static final int wrap_content = 2131296639;
	public static final int zero = 2131296640;

	/**
	 * Nothing prevents instantiation, but an instance adds nothing, since every field is static
	 * and reachable through the class name.
	 */
	public ViewIds() {
	}

	static {
		// The static block runs once, when the class is initialized. Reading one of the
		// initialized constants does not trigger it, because that value is already inlined, but
		// the first read of a field assigned here does. No assignment reads another field, so
		// their order does not matter.
		addButton = 2131296324;
		answerFragment = 2131296328;
		audioButton = 2131296330;
		audio_mode_bluetooth = 2131296331;
		audio_mode_earpiece = 2131296332;
		audio_mode_speaker = 2131296333;
		audio_mode_wired_headset = 2131296334;
		bluetoothItem = 2131296339;
		bottomButtons = 2131296341;
		callButtonFragment = 2131296350;
		callCardFragment = 2131296351;
		callStateLabel = 2131296354;
		callTypeLabel = 2131296355;
		compoundBackgroundItem = 2131296375;
		dialpadButton = 2131296399;
		elapsedTime = 2131296414;
		endButton = 2131296416;
		fadeState = 2131296423;
		glow_pad_view = 2131296438;
		handsetItem = 2131296441;
		holdButton = 2131296442;
		label = 2131296457;
		mergeButton = 2131296473;
		moreIndicatorItem = 2131296477;
		muteButton = 2131296481;
		name = 2131296482;
		phoneNumber = 2131296508;
		photo = 2131296509;
		providerAddress = 2131296521;
		providerInfo = 2131296522;
		providerLabel = 2131296523;
		speakerphoneOffItem = 2131296574;
		speakerphoneOnItem = 2131296575;
		supplementary_info_container = 2131296588;
		swapButton = 2131296589;
	}
}
