/*
 * Reads four on/off A/B switches from the first object of the config array, each true only when
 * its value is 1, and resetToDefaults restores the initial values.
 */
package com.alnoren.quizgame.config.abtest

import org.json.JSONArray

class NewUserConfig(timeout: Long, callback: ConfigBean.ConfigCallback?) :
  ConfigBean(timeout, callback) {

  companion object {

    private const val NEW_USER_CONFIG_KEY = "key_ab_config_new_user_config"
  }

  override fun getConfigKey(): String = NEW_USER_CONFIG_KEY

  var anotherLuckyPocket: Boolean = true
    private set
  var responseArea: Boolean = true
    private set
  var backButton: Boolean = false
    private set
  var buttonHoldback: Boolean = false
    private set
  override fun parseConfig(jsonArray: JSONArray) {
    val jsonObject = jsonArray.optJSONObject(0)
    // getInt throws JSONException on a missing or non-numeric key, which leaves the fields set
    // before it already updated. A missing first object leaves all four fields unchanged.
    if (jsonObject != null) {
      anotherLuckyPocket = jsonObject.getInt("another_luckypocket") == 1
      responseArea = jsonObject.getInt("response_area") == 1
      backButton = jsonObject.getInt("back_button") == 1
      buttonHoldback = jsonObject.getInt("button_holdback") == 1
    }
  }

  override fun resetToDefaults() {
    anotherLuckyPocket = true
    responseArea = true
    backButton = false
    buttonHoldback = false
  }
}
