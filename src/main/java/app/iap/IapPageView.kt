/*
 * Binds the views of the in-app purchase screen and switches their text, colors and backgrounds
 * between a yearly plan and a weekly plan. bindViewModel has to run first. It looks up every view,
 * stores the activity and purchase state, and wires the restore click and the premium observer.
 * Until then all view fields are null, and the `?.` calls in the other methods skip their updates.
 * showMessage stores the weekly price in priceText, which selectWeeklyPlan reads later. The
 * checked state of the auto-renew switch decides whether the weekly card shows trial wording or
 * plain wording.
 */
package app.iap

import android.os.Build
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.chat.PremiumStatus
import app.chat.UsageState2
import app.image.GradientText
import app.image.ValueCallback
import app.ui.CheckedChangeHandler
import ui.StatusBarUtil
import util.setOnClick
import com.airbnb.lottie.LottieAnimationView
import kotlin.jvm.internal.Ref
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapViewModel
import open.chat.gpt.aichat.bot.free.app.page.iap.view.SwitchButton

class IapPageView : IapViewContract {

    /**
     * Assigned by setFreeTrialListener and not read anywhere else in this class.
     */
    var dismissListener: ValueCallback<Boolean>? = null
    /**
     * Assigned by setRestoreListener. reset() invokes it with true.
     */
    private var backListener: ValueCallback<Boolean>? = null
    /**
     * Set to true by selectWeeklyPlan and to false when isTabVisible picks any index other than 2.
     */
    var isWeeklySelected = false

    private var autoRenewSwitch: SwitchButton? = null
    private var freeTrialContainer: View? = null
    var freeTrialText: TextView? = null
    var weekSubContainer: View? = null
    var weekSubPrice: TextView? = null
    var weekSubTitle: TextView? = null
    var weekSubDesc: TextView? = null
    private var yearlySubContainer: View? = null
    private var yearlySubPrice: TextView? = null
    private var yearlyWeekPrice: TextView? = null
    private var subDesc: TextView? = null
    private var subDescHeight: TextView? = null
    var continueButton: TextView? = null
    var activity: IapActivity? = null
    /**
     * Weekly price already wrapped in a bidi isolate. It stays empty until showMessage runs, so
     * selectWeeklyPlan shows an empty price before that.
     */
    var priceText = ""
    private var purchaseState: UsageState2? = null

    override fun reset() {
        backListener?.accept(true)
    }

    override fun setRestoreListener(observer: RestoreClickObserver) {
        backListener = observer
    }

    override val layoutId: Int
        get() = R.layout.activity_iap_b

    override fun showMessage(text: String) {
        // The stored copy and the displayed copy are wrapped separately, so each one carries its
        // own isolate marks.
        priceText = wrapBidi(text)
        weekSubPrice?.text = wrapBidi(text)
    }

    override fun setProductPrices(yealyPrice: String, yearlyWeekPrice: String) {
        // The price is isolated before it is inserted into the formatted string. If the activity
        // is null, the TextView text becomes null.
        this.yearlySubPrice?.text = activity?.getString(R.string.iap_yearly_price, wrapBidi(yealyPrice))
        this.yearlyWeekPrice?.text = wrapBidi(yearlyWeekPrice)
    }

    override fun setLoading(isLoading: Boolean) {
        freeTrialContainer?.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            // A new handler is attached on every loading call, replacing the previous one.
            autoRenewSwitch?.setOnCheckedChangeListener(CheckedChangeHandler(this, 2))
            // The switch is pre-checked only for a splash-sourced activity where either the guide
            // type is 1 or initCount is 1. Otherwise it keeps its current state.
            if (activity?.isSplashSource == true && (purchaseState?.getGuideType() == 1 || AppApplication.initCount == 1)) {
                autoRenewSwitch?.setChecked(true)
            }
        }
    }

    override fun setFreeTrialListener(listener: FreeTrialClickObserver) {
        dismissListener = listener
    }

    override fun onSubscriptionChanged(activity: IapActivity, isSubscribed: Boolean) {
        IapViewContract.IapViewHelper.handleSubscriptionState(activity, isSubscribed)
    }

    override fun isTabVisible(tabIndex: Int): Boolean {
        // Index 2 selects the weekly plan and every other index selects the yearly plan. The
        // method returns true in both cases.
        if (tabIndex == 2) {
            selectWeeklyPlan()
        } else {
            isWeeklySelected = false
            yearlySubContainer?.setBackgroundResource(R.drawable.shape_iap2_selected_bg)
            // Picking yearly always unchecks auto-renew, so shouldShowBanner then returns false.
            autoRenewSwitch?.setChecked(false)
            activity?.let { activity ->
                weekSubContainer?.background = ContextCompat.getDrawable(activity, R.drawable.shape_border_r18_dp1)
                subDesc?.text = activity.getString(R.string.iap_week_subDes)
                // These two strings appear swapped relative to the unchecked-switch branch of
                // selectWeeklyPlan.
                subDescHeight?.text = activity.getString(R.string.iap_continue_week_btn, "3")
            }
        }
        return true
    }

    override fun shouldShowBanner(): Boolean {
        // Returns false when the switch is unchecked or not yet bound.
        return autoRenewSwitch?.isChecked() == true
    }

    override fun bindViewModel(activity: IapActivity, iapViewModel: IapViewModel, state: UsageState2?) {
        val statusBarHeight = StatusBarUtil.getStatusBarHeight(activity)
        val statusBarView = activity.findViewById<View>(R.id.status_bar)
        // Sizes the status-bar spacer to the real status bar height so the content starts below
        // it.
        statusBarView?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = statusBarHeight
            it.layoutParams = layoutParams
        }

        // One mutable flag is shared by ContinueAction and SubscriptionStateObserver, so both see
        // the same value.
        val receiver = Ref.BooleanRef()
        activity.findViewById<View>(R.id.tv_restore)?.setOnClick(ContinueAction(this, receiver, iapViewModel))

        PremiumStatus.observePremium(activity, SubscriptionStateObserver(receiver, this, activity))

        this.activity = activity
        this.purchaseState = state

        val getPro: TextView = activity.findViewById(R.id.tv_get_pro)
        val getProText = activity.getString(R.string.get_pro_access_gpt)
        // Both stops use the same color, so the gradient renders as a single solid color.
        val colorStops = intArrayOf(
            getPro.context.getColor(R.color.color_green_FF06CE9E),
            getPro.context.getColor(R.color.color_green_FF06CE9E)
        )
        getPro.text = GradientText.applyGradient(getProText, colorStops, floatArrayOf(0.0f, 1.0f))

        // A repeat count of -1 makes the Lottie animation loop indefinitely.
        activity.findViewById<LottieAnimationView>(R.id.lottie_top_bg).repeatCount = -1

        activity.findViewById<ImageView>(R.id.iv_close)?.setImageResource(R.drawable.ic_subscription_solution)

        // These views are looked up last, so everything above runs before any view field is
        // non-null.
        yearlySubContainer = activity.findViewById(R.id.ll_yearly_sub)
        yearlySubPrice = activity.findViewById(R.id.tv_yearly_sub_price)
        yearlyWeekPrice = activity.findViewById(R.id.tv_yearly_week_price)
        weekSubContainer = activity.findViewById(R.id.ll_week_sub)
        weekSubPrice = activity.findViewById(R.id.tv_week_sub_price)
        weekSubDesc = activity.findViewById(R.id.tv_week_sub_des)
        freeTrialContainer = activity.findViewById(R.id.ll_free_trial)
        freeTrialText = activity.findViewById(R.id.tv_free_trial)
        autoRenewSwitch = activity.findViewById(R.id.switchButton)
        weekSubTitle = activity.findViewById(R.id.tv_week_sub_title)
        subDesc = activity.findViewById(R.id.tv_sub_desc)
        subDescHeight = activity.findViewById(R.id.tv_sub_desc_height)
        continueButton = activity.findViewById(R.id.tv_continue)
    }
    
    
    fun selectWeeklyPlan() {
        isWeeklySelected=true
        val isAutoRenew = autoRenewSwitch?.isChecked() == true
        if (isAutoRenew) {
            weekSubTitle?.text = activity?.getString(R.string.iap_week_trial_title, "3")
            // Falls back to an empty string when the activity is null. The span step then fails,
            // and the fallback at the end sets an empty text.
            val priceString = activity?.getString(R.string.iap_week_auto_price, priceText) ?: ""
            val colorWhite = activity?.getColor(R.color.color_white_supplement_text_99F5FAFF) ?: 0
            weekSubPrice?.setTextColor(colorWhite)
            val colorEmphasis = activity?.getColor(R.color.white) ?: 0
            weekSubPrice?.setTextAppearance(R.style.FontMedium)
            weekSubPrice?.let { textView ->
                // Strips the <b> tags and styles the enclosed part; falls back to the raw text on failure
                val spannableResult = runCatching {
                    val plainText = priceString.toString()
                    // The span end is the index of "</b>" minus the 3 characters of "<b>" that get
                    // removed. Example: "Then <b>$1</b>" gives start 5 and end 10−3=7, which
                    // covers "$1" in "Then $1". If a tag is missing, an index is negative, setSpan
                    // throws, and runCatching takes the fallback.
                    val startIndex = plainText.indexOf("<b>")
                    val endIndex = plainText.indexOf("</b>") - 3
                    var cleanText = plainText.replace("<b>", "")
                    cleanText = cleanText.replace("</b>", "")
                    SpannableString(cleanText).apply {
                        // The TypefaceSpan constructor that takes a Typeface needs API 28. Older
                        // versions and a missing font fall back to a bold StyleSpan.
                        if (Build.VERSION.SDK_INT >= 28) {
                            val context = textView.context
                            val poppinsBold = ResourcesCompat.getFont(context, R.font.poppins_bold)
                            if (poppinsBold != null) {
                                // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE.
                                setSpan(TypefaceSpan(poppinsBold), startIndex, endIndex, 18)
                            } else {
                                setSpan(StyleSpan(1), startIndex, endIndex, 18)
                            }
                        } else {
                            setSpan(StyleSpan(1), startIndex, endIndex, 18)
                        }
                        setSpan(ForegroundColorSpan(colorEmphasis), startIndex, endIndex, 18)
                    }
                }
                // On failure the raw string is shown, with its <b> tags left in.
                textView.setText(spannableResult.getOrDefault(SpannableString(priceString)))
            }
            weekSubDesc?.setVisibility(View.GONE)
        } else {
            weekSubTitle?.text = activity?.getString(R.string.iap_continue_btn_week)
            weekSubPrice?.text = priceText
            weekSubPrice?.setTextAppearance(R.style.FontBold)
            weekSubPrice?.let { textView ->
                val context = activity ?: return
                textView.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            weekSubDesc?.setVisibility(View.VISIBLE)
        }
        weekSubContainer?.setBackgroundResource(R.drawable.shape_iap2_selected_bg)
        val currentActivity = activity ?: return
        yearlySubContainer?.background = ContextCompat.getDrawable(currentActivity, R.drawable.shape_border_r18_dp1)
        // The switch is read again here. The texts of subDesc and subDescHeight swap places
        // depending on whether it is checked.
        if (autoRenewSwitch?.isChecked() == true) {
            subDesc?.text = activity?.getString(R.string.iap_continue_week_btn, "3")
            subDescHeight?.text = activity?.getString(R.string.iap_week_plan_desc)
        } else {
            subDesc?.text = activity?.getString(R.string.iap_week_plan_desc)
            subDescHeight?.text = activity?.getString(R.string.iap_continue_week_btn, "3")
        }
    }

    companion object {
        private fun wrapBidi(text: String): String {
            // U+2066 and U+2069 form a left-to-right isolate, which keeps the price's character
            // order intact inside right-to-left text.
            return "\u2066$text\u2069" // Wraps the text in a left-to-right isolate
        }
    }
}
