/*
 * Empty game activity: every behavior comes from its parent, CommonBaseActivity.
 */
package com.mellavan.fk;

import com.selnelia.common.CommonBaseActivity;

public class MainActivity extends CommonBaseActivity {
}
