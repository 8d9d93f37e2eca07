/*
 * Holds integer ids of localized texts for meter errors, log messages and command names.
 * MeterCommands passes the event ids to Context.getString, so each field must hold an id that
 * exists in the app's string resources. Some fields are assigned inline and the rest in the static
 * block, and together their values rise in the same order as the field names.
 */
package ru.quanenix.command;

public final class MeterStrings {
	/**
	 * Error texts, one id per condition from ERROR1 through ERROR_WRITE; all of them are assigned
	 * in the static block rather than inline.
	 */
	public static final int ERROR1;
	public static final int ERROR2;
	public static final int ERROR3;
	public static final int ERROR4;
	public static final int ERROR5;
	public static final int ERROR_CODE_PAGE;
	public static final int ERROR_CRC;
	public static final int ERROR_NOT_SUPPORTED;
	public static final int ERROR_OK;
	public static final int ERROR_PASSWORD;
	public static final int ERROR_PORT_INIT;
	public static final int ERROR_PORT_NOT_AVAIL;
	public static final int ERROR_READ;
	public static final int ERROR_TIMEOUT;
	public static final int ERROR_WRITE;
	/**
	 * Texts for the meter log, one per operation named in the field.
	 */
	public static final int METER_LOG_CONNECT;
	public static final int METER_LOG_EXEC;
	public static final int METER_LOG_IDENT;
	public static final int METER_LOG_PSW_ERROR;
	public static final int METER_LOG_READ;
	/**
	 * Assigned inline, so this is a compile-time constant that Java copies into any class reading
	 * it; changing the value means recompiling those readers, unlike the fields set in the static
	 * block.
	 */
	public static final int METER_LOG_READ_DIRECT = 2131492886;
	public static final int METER_LOG_WRITE;
	public static final int NONE;
	/**
	 * Command name texts; the mix of inline and static-block assignment affects only constant
	 * inlining, since both forms give the same value at run time.
	 */
	public static final int command_active_power_day;
	public static final int command_active_power_month;
	public static final int command_active_power_total;
	public static final int command_address;
	/**
	 * The inline ids fill the numbers between the static-block ids, e.g. command_address takes
	 * 2131492931 and this one the next, 2131492932.
	 */
	public static final int command_angle_ul1_ul2 = 2131492932;
	public static final int command_angle_ul1_ul3 = 2131492933;
	public static final int command_angle_ul2_ul3 = 2131492934;
	public static final int command_calibration_temperature = 2131492935;
	public static final int command_current;
	public static final int command_current_active_power;
	public static final int command_current_neutral = 2131492938;
	public static final int command_current_reactive_minus = 2131492939;
	public static final int command_current_reactive_plus = 2131492940;
	public static final int command_date;
	public static final int command_eli_reactive_power_minus = 2131492942;
	public static final int command_eli_reactive_power_plus = 2131492943;
	/**
	 * Event texts read by MeterCommands; power fail, write parameters, write date time and cover
	 * remove are used as format patterns with one integer argument, so an integer placeholder in
	 * their text receives the meter address.
	 */
	public static final int command_event_cover_remove;
	public static final int command_event_load_profile_clear;
	public static final int command_event_max_demand_clear;
	public static final int command_event_meter_restart;
	public static final int command_event_power_fail;
	public static final int command_event_write_date_time;
	public static final int command_event_write_parameters;
	public static final int command_l1_active_power = 2131492951;
	public static final int command_l1_current = 2131492952;
	public static final int command_l1_power_factor = 2131492953;
	public static final int command_l1_reactive_power_minus = 2131492954;
	public static final int command_l1_reactive_power_plus = 2131492955;
	public static final int command_l1_voltage = 2131492956;
	public static final int command_l2_active_power = 2131492957;
	public static final int command_l2_current = 2131492958;
	public static final int command_l2_power_factor = 2131492959;
	public static final int command_l2_reactive_power_minus = 2131492960;
	public static final int command_l2_reactive_power_plus = 2131492961;
	public static final int command_l2_voltage = 2131492962;
	public static final int command_l3_active_power = 2131492963;
	public static final int command_l3_current = 2131492964;
	public static final int command_l3_power_factor = 2131492965;
	public static final int command_l3_reactive_power_minus = 2131492966;
	public static final int command_l3_reactive_power_plus = 2131492967;
	public static final int command_l3_voltage = 2131492968;
	public static final int command_li_active_power = 2131492969;
	public static final int command_li_power_factor = 2131492970;
	public static final int command_line_losses = 2131492971;
	public static final int command_line_losses_total = 2131492972;
	public static final int command_load_active_power;
	public static final int command_load_reactive_mnus_power;
	public static final int command_load_reactive_plus_power;
	public static final int command_max_active_power_month = 2131492976;
	public static final int command_max_active_power_total = 2131492977;
	public static final int command_modem_password = 2131492978;
	public static final int command_power_factor;
	public static final int command_reactive_mnus_power_day;
	public static final int command_reactive_mnus_power_month;
	public static final int command_reactive_mnus_power_total;
	public static final int command_reactive_plus_power_day;
	public static final int command_reactive_plus_power_month;
	public static final int command_reactive_plus_power_total;
	public static final int command_read_password = 2131492986;
	public static final int command_read_write_password = 2131492987;
	public static final int command_serial_number;
	public static final int command_setting_point = 2131492989;
	public static final int command_supply_frequency;
	public static final int command_temperature;
	public static final int command_time;
	public static final int command_version;
	public static final int command_voltage;
	public static final int command_week;

	static {
		// Runs once at class initialization; fields set here are not constant expressions, so
		// other classes read them from this class at run time instead of embedding the number.
		ERROR1 = 2131492865;
		ERROR2 = 2131492866;
		ERROR3 = 2131492867;
		ERROR4 = 2131492868;
		ERROR5 = 2131492869;
		ERROR_CODE_PAGE = 2131492870;
		ERROR_CRC = 2131492871;
		ERROR_NOT_SUPPORTED = 2131492872;
		ERROR_OK = 2131492874;
		ERROR_PASSWORD = 2131492875;
		ERROR_PORT_INIT = 2131492876;
		ERROR_PORT_NOT_AVAIL = 2131492877;
		ERROR_READ = 2131492878;
		ERROR_TIMEOUT = 2131492879;
		ERROR_WRITE = 2131492880;
		METER_LOG_CONNECT = 2131492881;
		METER_LOG_EXEC = 2131492882;
		METER_LOG_IDENT = 2131492883;
		METER_LOG_PSW_ERROR = 2131492884;
		METER_LOG_READ = 2131492885;
		METER_LOG_WRITE = 2131492887;
		// Closes the log group; its id directly follows METER_LOG_WRITE.
		NONE = 2131492888;
		// Command ids resume after NONE with a jump and continue in name order, interleaving with
		// the inline ids declared above.
		command_active_power_day = 2131492928;
		command_active_power_month = 2131492929;
		command_active_power_total = 2131492930;
		command_address = 2131492931;
		command_current = 2131492936;
		command_current_active_power = 2131492937;
		command_date = 2131492941;
		// Event ids used by MeterCommands; an id with no matching string makes getString throw
		// Resources.NotFoundException.
		command_event_cover_remove = 2131492944;
		command_event_load_profile_clear = 2131492945;
		command_event_max_demand_clear = 2131492946;
		command_event_meter_restart = 2131492947;
		command_event_power_fail = 2131492948;
		command_event_write_date_time = 2131492949;
		command_event_write_parameters = 2131492950;
		command_load_active_power = 2131492973;
		command_load_reactive_mnus_power = 2131492974;
		command_load_reactive_plus_power = 2131492975;
		command_power_factor = 2131492979;
		command_reactive_mnus_power_day = 2131492980;
		command_reactive_mnus_power_month = 2131492981;
		command_reactive_mnus_power_total = 2131492982;
		command_reactive_plus_power_day = 2131492983;
		command_reactive_plus_power_month = 2131492984;
		command_reactive_plus_power_total = 2131492985;
		command_serial_number = 2131492988;
		command_supply_frequency = 2131492990;
		command_temperature = 2131492991;
		command_time = 2131492992;
		command_version = 2131492993;
		command_voltage = 2131492994;
		command_week = 2131492995;
	}
}
