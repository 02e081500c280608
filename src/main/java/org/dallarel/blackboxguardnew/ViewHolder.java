/*
 * Holds a CheckBox and a TextView reference; it has no behaviour of its own.
 */
package org.dallarel.blackboxguardnew;

import android.widget.CheckBox;
import android.widget.TextView;

class ViewHolder{
	protected CheckBox checkbox ;
	protected TextView text ;
}
