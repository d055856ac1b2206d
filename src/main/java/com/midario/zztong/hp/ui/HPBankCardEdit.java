/*
 * Card number field on HPEditText. One TextWatcher, added in the constructor, runs on every edit.
 * It strips all spaces, rebuilds the text in space-separated blocks of four, writes it back with
 * setText and moves the cursor past any inserted space.
 */
package com.midario.zztong.hp.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.midario.framework.ui.HPEditText;

/**
 *  此控件为银行卡输入
 *  主要将输入的银行卡号进行4位一空格的格式进行显示，已到达易于辨认的目的 
 * **/
public class HPBankCardEdit extends HPEditText {
	/**
	 * The watcher's own setText runs onTextChanged again. That nested call sees true, resets the
	 * flag and returns, so each edit is formatted once.
	 */
	private boolean isRun = false;
	private String d = "";
	
	public HPBankCardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBankCardTypeOn(); 
	}
	
	public void setBankCardTypeOn(){
		this.addTextChangedListener(new TextWatcher() {
			  
	        public void onTextChanged(CharSequence s, int start, int before, int count) {  
	            if(isRun){  
	                isRun=false;  
	                return;  
	            }  
	            isRun=true;  
	            d="";  
	            String newStr = s.toString().replace(" ", "");
	            int index = 0;
	            // The loop stops while four or fewer characters remain, so the last block gets no
	            // trailing space: 13 digits give 6222 0212 3456 7.
	            for( ; index+4 < newStr.length();index += 4){
	            	d += newStr.substring(index, index+4)+" ";
	            }  
	            d += newStr.substring(index, newStr.length());
	            int i = getEditTextCursorIndex(HPBankCardEdit.this);  
	            setText(d);  
	  
	            try{  
	                // The cursor index is taken before setText. A cursor at 5, 10 or 15 after
	                // typing sits where a space goes in, so it moves one further: typing a fifth
	                // digit gives 12345, i = 5, text 1234 5 and cursor 6.
	                if(i%5==0&&before==0){  
	                    if(i+1<=d.length())   
	                    	setSelection(i+1);  
	                    else    
	                    	setSelection(d.length());  
	                }else if(before==1&&i<d.length()){  
	                	setSelection(i);  
	                }else if(before==0&&i<d.length()){  
	                	setSelection(i);  
	                }else {  
	                	setSelection(d.length());  
	  
	                }  
	  
	            }catch(Exception ex){  
	                  
	            }       
	              
	        }  
	  
	        /** 
	         *  
	         * 得到光标所在的位置 
	         */  
	        public int getEditTextCursorIndex(EditText editText){       
	            return editText.getSelectionStart();        
	        }  
	          
	        public void beforeTextChanged(CharSequence s, int start, int count,  
	                int after) {  
	              
	        }  
	  
	        public void afterTextChanged(Editable s) {  
	              
	        }  
	    });  
	
	}
	 
}
