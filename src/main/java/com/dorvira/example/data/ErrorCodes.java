/*
 * Helpers for integer error codes. logErrorDetails splits a code into a class byte and a code
 * field, logs them, and returns the code shifted right by eight bits. getErrorMessageId maps exact
 * code values to string resource ids and falls back to a generic message. The two methods share no
 * state and can be called in any order.
 */
package com.dorvira.example.data;

import com.pelbetor.unziptoolextrator.R;
import com.pelbetor.unziptoolextrator.file.Logger;

public class ErrorCodes {

	/**
	 * Logs the class and code parts of an error.
	 * @param error 
	 * @return the error shifted right by one byte
	 */
	public static int logErrorDetails(int error) {
		// The shift is arithmetic, so the sign is kept. For example, 0x12345678 logs class 18
		// (0x12) and code 13398 (0x3456, the low 16 bits of 0x123456 as a signed short), then
		// returns 0x123456.
		Logger.log("errorlog", "class - " + (byte) (error >> 24) + " code - " + (short) (error >> 8));
		return error >> 8;
	}

	/**
	 * Maps an error code to its message string resource.
	 * @param error
	 * @return
	 */
	public static int getErrorMessageId(int error) {
		// This default is returned for any value no case lists, including zero and negative
		// values.
		int messageId = R.string.base_error_message;
		// Each case matches one exact int, so a value that differs from a listed case only in its
		// low byte falls to the default.
		switch (error)
		{
			//////system error
			case 3840:
				messageId = R.string.error_abort;
				break;
			case 2816:
				messageId = R.string.error_module_not_found;
				break;
			case 2048:
				messageId = R.string.error_outof_memory;
				break;
			case 1792:
				messageId = R.string.error_unknown;
				break;

			//////////  basic file op error
			case 16778496:
				messageId = R.string.error_access_denied;
				break;
			case 16778240:
				messageId = R.string.error_disk_full;
				break;
			case 16779776:
				messageId = R.string.error_read_fail;
				break;
			case 16779520:
				messageId = R.string.error_write_fail;
				break;
			case 16777984:
				messageId = R.string.error_filealready_exists;
				break;
			case 16777728:
				messageId = R.string.error_file_not_found;
				break;
			case 16779264:
				messageId = R.string.filename_exced_range;
				break;
			case 16780800:
				messageId = R.string.error_newfolder;
				break;
			case 16778752:
				messageId = R.string.error_sharing_violation;
				break;
			case 16781312:
				messageId = R.string.error_dest_same_source;
				break;
			case 16781056:
				messageId = R.string.error_device_not_ready;
				break;
			case 16781568:
				messageId = R.string.dialog_permission_error;
				break;
			case 16780032:
				messageId = R.string.filecreate_file;
				break;
			case 16780288:
				messageId = R.string.end_of_file;
				break;
			case 16779008:
				messageId = R.string.invalidpath;
				break;

			//////compress error
			case 33554691:
			// 33554691 falls through to this case, so both values map to error_header_break.
			case 33554944:
				messageId = R.string.error_header_break;
				break;
			case 33554435:
				messageId = R.string.error_unknown_header;
				break;
			case 33554432:
			// These three values and 33554432 above all fall through to error_crc.
			case 50332160:
			case 50332416:
			case 50331904:
				messageId = R.string.error_crc;
				break;
			case 33555200:
				messageId = R.string.error_bad_data;
				break;
			case 33555456:
				messageId = R.string.error_encrypt_filelist;
				break;
			case 33554688:
				messageId = R.string.error_wrong_password;
				break;
			case 33555968:
				messageId = R.string.unsupport_enrypttype;
				break;
			case 83886080:
				messageId = R.string.spanned_file;
				break;
			case 33556224:
				messageId = R.string.unknown_coder;
				break;
			case 16777219:
				messageId = R.string.notfound_enofarchive;
				break;
			case 16777472:
				messageId = R.string.invalidfile;
				break;
			case 33558016:
				messageId = R.string.error_nosupport;
				break;
			case 33557760:
				messageId = R.string.notexist_nextdisk;
				break;
			case 33557504:
				messageId = R.string.notsupport_solidrepair;
				break;
			case 67108864:
				messageId = R.string.repair_fail;
				break;
			case 67109120:
				messageId = R.string.error;
				break;
			case 33557248:
				messageId = R.string.error_repair_filenotfound;
				break;
			case 33558272:
				messageId = R.string.invalid_version;
				break;
			case 33558528:
				messageId = R.string.filesize_zero;
				break;
			case 33559296:
				messageId = R.string.edc_or_wrongpassword;
				break;
			case 33559040:
				messageId = R.string.empty_archive;
				break;
			case 33559552:
				messageId = R.string.nosupport_filenamelength;
				break;

			// This group has no heading comment, but its values are matched exactly like the
			// others.
			case 100663296:
				messageId = R.string.error_rename_exist_name;
				break;
			case 100663552:
				messageId = R.string.error_file_not_exist;
				break;
			case 100663808:
				messageId = R.string.error_not_support_recompress_spanned_file;
				break;
			case 100664064:
				messageId = R.string.error_kitkat_second_sdcard_have_not_write_permission;
				break;
			case 100664320:
				messageId = R.string.error_folder_not_exist;
				break;
			case 100664576:
				messageId = R.string.error_limit_file_name;
				break;
			case 100664832:
				messageId = R.string.error_achive_file_limit;
				break;
			case 100665088:
				// This is the same resource that 16781568 maps to, so the returned id alone cannot
				// tell the two codes apart.
				messageId = R.string.dialog_permission_error;
				break;
			case 100665344:
				messageId = R.string.error_achive_file_limit64;
				break;
		}

		// When nothing matched, messageId still holds base_error_message.
		return messageId;
	}
}
