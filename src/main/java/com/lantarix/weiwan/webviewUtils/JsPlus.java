/*
 * Holds a context and an optional class for the object that WebViewUtils exposes to page scripts
 * as jsPlus.
 */
package com.lantarix.weiwan.webviewUtils;

import android.content.Context;

public class JsPlus {
    private Context context ;
    private Class<?> cla ;

    public JsPlus(Context context, Class<?> cla){
        this.context = context ;
        this.cla = cla ;
    }

    public JsPlus(Context context){
        this.context = context ;
    }

}
