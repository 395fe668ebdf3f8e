package com.pz.kd.util;

import android.text.TextWatcher;

/**
 * 文本变化监听
 * */
public abstract interface PhoneTextWatcher extends TextWatcher {
}
