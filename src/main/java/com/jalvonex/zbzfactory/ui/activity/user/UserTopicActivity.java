/*
 * Declares an activity with no members of its own; all behaviour comes from FactoryBaseActivity.
 */
package com.jalvonex.zbzfactory.ui.activity.user;

import com.jalvonex.zbzfactory.base.FactoryBaseActivity;

public class UserTopicActivity extends FactoryBaseActivity {

}
