/*
 * Subclasses MeizuPushReceiver unchanged, so all its behaviour comes from the library class.
 */
package com.zalvolio.sitech.module.push;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MfrMzMessageReceiver extends MeizuPushReceiver {

}
