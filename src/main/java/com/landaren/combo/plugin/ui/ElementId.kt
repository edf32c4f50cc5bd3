/*
 * Defines a tree of string constants that name UI screens and the elements on them. Each id is
 * built by joining the enclosing names with dots, so PhoneLogin.CAPTCHA_INPUT is
 * "Login.PhoneLogin.CaptchaInput". The top-level group names are private, so only screen-level
 * names and element ids can be used outside. ReplaceableUIManager uses the screen names, such as
 * Common.Toast.name, as registry keys and the element ids as the keys of registered elements.
 */
package com.landaren.combo.plugin.ui

object ElementId {
  object Common {
    /**
     * Prefix for every screen under Common. Because it is private, code outside ElementId cannot
     * use the bare "Common".
     */
    private const val name = "Common"

    object Alert {
      /**
       * The qualifier is required because inside Alert a plain name would refer to Alert's own
       * name. This resolves to "Common.Alert".
       */
      const val name = "${Common.name}.Alert"
      /**
       * Each element id appends its suffix to the screen name, giving "Common.Alert.Notice".
       */
      const val NOTICE = "$name.Notice"
      const val CLOSE_BUTTON = "$name.CloseButton"
      const val CONFIRM_BUTTON = "$name.ConfirmButton"
      const val CHECK_BOX = "$name.CheckBox"
    }

    object Confirm {
      /**
       * Resolves to "Common.Confirm", so LEFT_BUTTON is "Common.Confirm.LeftButton".
       */
      const val name = "${Common.name}.Confirm"
      const val NOTICE = "$name.Notice"
      const val LEFT_BUTTON = "$name.LeftButton"
      const val RIGHT_BUTTON = "$name.RightButton"
    }

    object LoadingToast {
      /**
       * showToastWithLoading and closeToastWithLoading use this name as the interface id, and
       * NOTICE is the element that carries the message.
       */
      const val name = "${Common.name}.LoadingToast"
      const val NOTICE = "$name.Notice"
    }

    object Toast {
      /**
       * showToast uses "Common.Toast" as the interface id and registers the message under NOTICE.
       */
      const val name = "${Common.name}.Toast"
      const val NOTICE = "$name.Notice"
    }

    object Loading {
      /**
       * The only member is the screen name; no element ids are defined under it.
       */
      const val name = "${Common.name}.Loading"
    }
  }

  object Login {
    /**
     * Prefix for every login-related screen.
     */
    private const val name = "Login"

    object PhoneLogin {
      /**
       * Resolves to "Login.PhoneLogin".
       */
      const val name = "${Login.name}.PhoneLogin"
      const val USER_AGREEMENT_CHECKBOX = "$name.UserAgreementCheckBox"
      const val USER_AGREEMENT_TIP = "$name.UserAgreementTip"
      const val USER_AGREEMENT = "$name.UserAgreement"
      const val USER_PRIVACY = "$name.UserPrivacy"
      const val PHONE_NUMBER_INPUT = "$name.PhoneNumberInput"
      const val ZONE_TIP = "$name.ZoneTip"
      const val CAPTCHA_INPUT = "$name.CaptchaInput"
      const val CLOSE_BUTTON = "$name.CloseButton"
      const val BACK_BUTTON = "$name.BackButton"
      const val ACCOUNT_LOGIN_BUTTON = "$name.AccountLoginButton"
      const val TAP_TAP_LOGIN_BUTTON = "$name.TapTapLoginButton"
      const val GUEST_LOGIN_BUTTON = "$name.GuestLoginButton"
      const val GET_CAPTCHA_BUTTON = "$name.GetCaptchaButton"
      const val ENTER_GAME_BUTTON = "$name.EnterGameButton"
    }

    object AccountLogin {
      /**
       * Several suffixes repeat those of PhoneLogin, but the ids stay distinct because of the
       * screen prefix: "Login.AccountLogin.CloseButton" versus "Login.PhoneLogin.CloseButton".
       */
      const val name = "${Login.name}.AccountLogin"
      const val USER_AGREEMENT_CHECKBOX = "$name.UserAgreementCheckBox"
      const val USER_AGREEMENT_TIP = "$name.UserAgreementTip"
      const val USER_AGREEMENT = "$name.UserAgreement"
      const val USER_PRIVACY = "$name.UserPrivacy"
      const val ACCOUNT_INPUT = "$name.AccountInput"
      const val PASSWORD_INPUT = "$name.PasswordInput"
      const val CLOSE_BUTTON = "$name.CloseButton"
      const val BACK_BUTTON = "$name.BackButton"
      const val REGISTER_BUTTON = "$name.RegisterButton"
      const val PHONE_LOGIN_BUTTON = "$name.PhoneLoginButton"
      const val NO_ACCOUNT_TIP = "$name.NoAccountTip"
      const val FORGET_PASSWORD_BUTTON = "$name.ForgetPasswordButton"
      const val TAP_TAP_LOGIN_BUTTON = "$name.TapTapLoginButton"
      const val GUEST_LOGIN_BUTTON = "$name.GuestLoginButton"
      const val ENTER_GAME_BUTTON = "$name.EnterGameButton"
    }

    object OverseaAccountLogin {
      /**
       * Resolves to "Login.OverseaAccountLogin".
       */
      const val name = "${Login.name}.OverseaAccountLogin"
      const val ACCOUNT_INPUT = "$name.AccountInput"
      const val PASSWORD_INPUT = "$name.PasswordInput"
      const val CLOSE_BUTTON = "$name.CloseButton"
      const val LOGIN_BUTTON = "$name.LoginButton"
      const val REGISTER_BUTTON = "$name.RegisterButton"
      const val FORGET_PASSWORD_BUTTON = "$name.ForgetPasswordButton"
      const val FACEBOOK_LOGIN_BUTTON = "$name.FacebookLoginButton"
      const val TWITTER_LOGIN_BUTTON = "$name.TwitterLoginButton"
      const val GOOGLE_LOGIN_BUTTON = "$name.GoogleLoginButton"
      /**
       * The constant is named GUEST_BUTTON, but its value ends in "GuestLoginButton", giving
       * "Login.OverseaAccountLogin.GuestLoginButton".
       */
      const val GUEST_BUTTON = "$name.GuestLoginButton"

      /**
       * Unlike the other constants in this object, these values are bare keys and do not carry the
       * screen prefix.
       */
      object LoginParam {
        const val ACCOUNT = "account"
        const val PASSWORD = "password"
      }
    }

    object SuccessTip {
      /**
       * Resolves to "Login.SuccessTip", so TIP is "Login.SuccessTip.Tip".
       */
      const val name = "${Login.name}.SuccessTip"
      const val ACCOUNT_ICON = "$name.AccountIcon"
      const val TIP = "$name.Tip"
    }

    object RealName {
      /**
       * Ids here use an uppercase "ID" segment, for example ID_INPUT is "Login.RealName.IDInput".
       */
      const val name = "${Login.name}.RealName"
      const val NOTICE = "$name.Notice"
      const val TITLE = "$name.Title"
      const val NAME_TIP = "$name.NameTip"
      const val ID_TIP = "$name.IDTip"
      const val HELP_BUTTON = "$name.HelpButton"
      const val NAME_INPUT = "$name.NameInput"
      const val ID_INPUT = "$name.IDInput"
      const val BACK_BUTTON = "$name.BackButton"
      const val CONFIRM_BUTTON = "$name.ConfirmButton"
    }
  }

  object Combo {
    /**
     * Prefix for the protocol screens.
     */
    private const val name = "Combo"

    object Protocol {
      /**
       * Uses + concatenation instead of a template, which gives the same result: "Combo.Protocol".
       */
      const val name = Combo.name + ".Protocol"
      const val TITLE = "$name.Title"
      const val NOTICE = "$name.Notice"
      const val REFUSE_BUTTON = "$name.RefuseButton"
      const val USER_AGREEMENT_HYPERLINK = "$name.UserAgreementHyperLink"
      const val THIRD_PRIVACY_HYPERLINK = "$name.ThirdPrivacyHyperLink"
      const val USER_PRIVACY_HYPERLINK = "$name.UserPrivacyHyperLink"
      const val MINORS_HYPERLINK = "$name.MinorsHyperLink"
      const val ACCEPT_BUTTON = "$name.AcceptButton"
    }

    object OverseaProtocol {
      /**
       * Resolves to "Combo.OverseaProtocol". Most items below come as a checkbox, a tip and an
       * optional-tip id built on the same suffix.
       */
      const val name = Combo.name + ".OverseaProtocol"
      const val TITLE = "$name.Title"
      const val NOTICE = "$name.Notice"
      const val REFUSE_BUTTON = "$name.RefuseButton"
      const val ACCEPT_BUTTON = "$name.AcceptButton"
      const val AGREE_USER_AGREEMENT_CHECKBOX = "$name.AgreeUserAgreementCheckBox"
      const val AGREE_USER_AGREEMENT_TIP = "$name.AgreeUserAgreementTip"
      const val USER_AGREEMENT_OPTIONAL_TIP = "$name.UserAgreementOptionalTip"
      const val USER_AGREEMENT_HYPERLINK = "$name.UserAgreementHyperLink"
      const val MARKETING_HYPERLINK = "$name.MarketingHyperLink"
      const val USER_PRIVACY_HYPERLINK = "$name.UserPrivacyHyperLink"
      const val AGREE_MARKETING_CHECKBOX = "$name.AgreeMarketingCheckBox"
      const val AGREE_MARKETING_TIP = "$name.AgreeMarketingTip"
      const val MARKETING_OPTIONAL_TIP = "$name.MarketingOptionalTip"
      const val AGREE_USER_PRIVACY_CHECKBOX = "$name.AgreeUserPrivacyCheckBox"
      const val AGREE_USER_PRIVACY_TIP = "$name.AgreeUserPrivacyTip"
      const val USER_PRIVACY_OPTIONAL_TIP = "$name.UserPrivacyOptionalTip"
      const val AGREE_ALL_CHECKBOX = "$name.AgreeAllCheckBox"
      const val AGREE_ALL_TIP = "$name.AgreeAllTip"
    }
  }
}
