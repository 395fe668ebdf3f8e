package com.pz.kd.util;

import android.text.TextWatcher;

/**
 * 文本变化监听
 * */
public interface PhoneTextWatcher extends TextWatcher {
}
