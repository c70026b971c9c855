/*
 * Keeps an editable text at no more than maxLength characters by deleting the overflowing part of
 * the latest insertion.
 */
package com.norvanex.moduleuser.helper;

import android.text.Editable;
import android.text.TextWatcher;

public class MaxLengthWatcher implements TextWatcher{
	int maxLength=0;
	int lastStart=0;
	int lastCount=0;
	public MaxLengthWatcher(int maxl) {
		maxLength=maxl;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		lastStart=start;	//获得最后输入字符的位置
		lastCount=count;	//获得最后输入字符的个数
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(s.length()>maxLength){		//如果文本长度高于最大长度maxLength
		int overflow=s.length()-maxLength;	//计算超出的位数
		// Deletes the tail of the last inserted run: with maxLength 5, typing "xyz" after "abcd"
		// gives overflow 2 and ds 5, leaving "abcdx".
		int ds=lastStart+(lastCount-overflow);	//计算应该删除的位置
		s.delete(ds, ds+overflow);		//删除超出的字符串
		}
	}

}
