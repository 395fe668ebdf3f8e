/*
 * Edit text that formats input as a phone number with '-' at indexes 3 and 8, like
 * "138-1234-5678". Each constructor registers a DivisionTextWatcher. On each change the watcher
 * classifies the whole text with parsePhoneNumber and makes at most one insert or delete. That
 * edit fires onTextChanged again, so the passes repeat until the text classifies as 0. getResult
 * returns the digits with the separators removed.
 */
package com.pz.kd.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneEditText extends EditText {
	private static final char SEPARATOR = '-';
	private static final int FIRST_SEPARATOR_POSITION = 3; // 第一个分隔符位置
	/**
	 * The second separator goes at index SECOND_SEPARATOR_POSITION + 1, which is 8: three digits,
	 * one separator, then four more digits.
	 */
	private static final int SECOND_SEPARATOR_POSITION = 7; // 第二个分隔符前的数字个数

	public PhoneEditText(Context context) {
		super(context);
		addTextChangedListener(new DivisionTextWatcher());
	}

	public PhoneEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new DivisionTextWatcher());
	}

	public PhoneEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addTextChangedListener(new DivisionTextWatcher());
	}

	public void init() {
	}


	
	/**
	 * Removes every '-', so "138-1234-5678" gives "13812345678".
	 */
	public String getResult() {
		String result = getText().toString().replaceAll(String.valueOf(SEPARATOR), "");

		return result;

	}
	private class DivisionTextWatcher implements TextWatcher {


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Edits the live Editable instead of s. Each insert or delete below re-enters this
			// callback with the new text.
			Editable phoneNumberEditable = getText();
			
			// 删除分隔符本身时不做处理
			if (( before == 1  && (start == FIRST_SEPARATOR_POSITION || start == SECOND_SEPARATOR_POSITION + 1))) {
			} else {
				switch ( parsePhoneNumber(phoneNumberEditable.toString()) ) {
				// 存在错误分隔符
				case 1:
					// Deletes the first '-' found outside indexes 3 and 8; for example "13-8"
					// loses index 2 and becomes "138".
					int index = getOneInvalidSeparatorIndex(phoneNumberEditable.toString());
					phoneNumberEditable.delete(index , index  + 1);
					break;
				
				case 2:
					phoneNumberEditable.insert(FIRST_SEPARATOR_POSITION, String.valueOf(SEPARATOR));
					break;
					
				case 3:
					// For example "138-12345" has '5' at index 8, so it becomes "138-1234-5".
					phoneNumberEditable.insert(SECOND_SEPARATOR_POSITION + 1, String.valueOf(SEPARATOR));
					break;
					
				case 4:
					// Trims a trailing separator or any character past the thirteenth. For
					// example, backspacing "138-1" to "138-" (length 4) then removes the '-',
					// giving "138".
					phoneNumberEditable.delete(phoneNumberEditable.length() - 1, phoneNumberEditable.length());
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		
		private int parsePhoneNumber(String phoneNumber) {
			// -1. 号码为空
			// 0. 默认case
			// 1. 存在错误的分隔符
			// 2. 不存在第一个分割符
			// 3. 不存在第二个分割符
			// 4. 输入多余:末尾分割符多余,或超过13个字符
			int flag = 0;
			if (null == phoneNumber) {
				return -1;
			}

			// 错误的分隔符
			if (getOneInvalidSeparatorIndex(phoneNumber) != -1) {
				flag = 1;
			}
			// 不存在第一个分隔符
			else if (phoneNumber.length() > FIRST_SEPARATOR_POSITION && phoneNumber.charAt(FIRST_SEPARATOR_POSITION) != SEPARATOR) {
				flag = 2;
			}
			// 不存在第二个分割符
			else if (phoneNumber.length() > SECOND_SEPARATOR_POSITION + 1 && phoneNumber.charAt(SECOND_SEPARATOR_POSITION + 1) != SEPARATOR) {
				flag = 3;
			} 
			// 分割符多余
			else if ( (phoneNumber.length() == FIRST_SEPARATOR_POSITION  + 1) || (phoneNumber.length() == 	SECOND_SEPARATOR_POSITION + 2) ) {
				flag = 4;
			} else if (phoneNumber.length() > 13) {
				flag = 4;
			}
			else {
				flag = 0;
			}
			return flag;
		}

		/**
		 * Scans from the start and returns the lowest index holding '-' other than 3 and 8, or -1
		 * if there is none.
		 */
		private int getOneInvalidSeparatorIndex(String phoneNumber) {
			if (null == phoneNumber)
				return -1;
			int length = phoneNumber.length();
			int firstSperator = FIRST_SEPARATOR_POSITION;
			int secondSperator = SECOND_SEPARATOR_POSITION + 1;
			for (int i = 0; i < length; ++i) {
				if (i != firstSperator && i != secondSperator
						&& phoneNumber.charAt(i) == SEPARATOR) {
					return i;
				}
			}
			return -1;
		}

	}

}
