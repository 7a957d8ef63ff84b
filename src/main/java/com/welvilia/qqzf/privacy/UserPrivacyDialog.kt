/*
 * Shows a consent dialog that cannot be cancelled and whose body is one long styled text with
 * clickable links to the policy pages. In onCreate the layout is set, the hosting Activity and its
 * Application are taken from the dialog context, and setContent builds the text from plain strings
 * plus spans made by styleSpan, styleSpanAndUnderLine and protocol. A tap on a link goes through
 * protocol's ClickableSpan to gotoProtocol, which hands the address to a viewer app. The two
 * buttons only forward to the caller's listeners, and the confirm button first stores the time of
 * agreement; dismissing the dialog is left to those listeners.
 */
package com.welvilia.qqzf.privacy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SPUtils
import com.welvilia.qqzf.R

/**
 * @Desc 隐私弹窗
 */
class UserPrivacyDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Set in onCreate from the dialog's context, so reading it earlier throws
     * UninitializedPropertyAccessException; link clicks use it to start the viewer.
     */
    lateinit var activity: Activity

    /**
     * Used by the span helpers to resolve the highlight color, so it must be set before setContent
     * runs.
     */
    lateinit var application: Application

    /**
     * Called by the confirm button with BUTTON_POSITIVE; when it is null, the tap only stores the
     * timestamp.
     */
    var positiveClickListener: DialogInterface.OnClickListener? = null

    /**
     * Called by the cancel button with BUTTON_NEGATIVE; when it is null, the tap does nothing.
     */
    var negativeClickListener: DialogInterface.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 布局样式
        setContentView(R.layout.layout_user_privacy_dialog)
        // 获取上下文
        activity = (context as ContextThemeWrapper).baseContext as Activity
        // Both fields are assigned before setContent, whose spans read application for the color
        // and capture activity for link clicks.
        application = activity.application
        // 设置数据
        setContent()
        // With touch-outside and back both disabled, the dialog stays open until a listener
        // dismisses it, because neither button dismisses it on its own.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            negativeClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        }
        // Stores the current epoch milliseconds under CLEAN_APP_START before the listener runs, so
        // the time is saved even when no listener is set.
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            //记录同意隐私政策时间
            SPUtils.getInstance().put("CLEAN_APP_START", System.currentTimeMillis())
            positiveClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
    }

    /**
     * Builds the body by appending pieces in display order. Each styled piece carries its own
     * spans, and those spans stay inside its bounds because they are exclusive-exclusive. The
     * privacy link appears twice, each time as a separate ClickableSpan.
     */
    private fun setContent() {
        // LinkMovementMethod routes taps on the TextView to ClickableSpan.onClick; without it the
        // links would not respond.
        findViewById<TextView>(R.id.wbPolicy).movementMethod = LinkMovementMethod.getInstance()
        val spannableString = SpannableStringBuilder()
        spannableString.append("您可以通过阅读完整的")
        spannableString.append(protocol("《示例房源用户服务协议》") {
            gotoProtocol(activity, UserPrivacy.USER)
        })
        spannableString.append("和")
        spannableString.append(protocol("《示例房源隐私政策》") {
            gotoProtocol(activity, UserPrivacy.PRIVACY)
        })
        spannableString.append("和")
        spannableString.append(protocol("《示例房源登录政策》") {
            gotoProtocol(activity, UserPrivacy.LOGIN)
        })
        spannableString.append("来了解详细信息。")
        spannableString.append("示例房源是示例地产公司移动应用软件（APP）。示例房源专注于为用户提供涵盖房屋信息浏览、搜索、置业顾问服务等房地产交易服务的互联网平台。为保障前述基本功能服务正常运行所必需的个人信息（必要个人信息）包括括注册用户移动电话号码和房源信息。\n")
        spannableString.append("为了以简洁、清晰、易懂的方式让您了解")
        spannableString.append(styleSpan("示例地产公司"))
        spannableString.append("（以下简称“我们”）运营的示例房源如何处理您的个人信息情况，我们拟定如下摘要，供您快速了解。请您在点击同意之前仔细阅读并充分理解相关条款，其中重要条款已经以加粗或划线的方式向您提示，方便您了解自己的权利。")
        spannableString.append(styleSpanAndUnderLine("您本隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，在您使用示例房源的特定场景中，经您自主选择同意后我们才会收集对应的您的非必要个人信息。"))
        spannableString.append(styleSpan("一、我们收集您的个人信息的目的、方式和范围？\n"))
        spannableString.append(
            styleSpan("1、收集目的：账户注册和登录")
        )
        spannableString.append("收集范围：")
        spannableString.append(styleSpan("姓名、手机号码"))
        spannableString.append("收集方式：由您自主创建\n")
        spannableString.append(styleSpan("2、收集目的：录入、上传、存储和发布信息"))
        spannableString.append("收集范围：")
        spannableString.append(styleSpan("您录入、上传、存储和发布的信息"))
        spannableString.append("收集方式：")
        spannableString.append(styleSpan("由您自主提交；根据您发布的信息类型不同，收集的信息不同\n"))
        spannableString.append(
            styleSpan("3、收集目的：进入页面时确认您的位置")
        )
        spannableString.append("收集范围：")
        spannableString.append(styleSpan("位置信息"))
        spannableString.append("收集方式：进入首页由您手动选择，位置由我们通过定位权限采集\n")
        spannableString.append(
            styleSpan("4、与您联系和帮助您解决问题，或记录相关问题的处理方案及结果")
        )
        spannableString.append("收集范围：联系方式")
        spannableString.append("收集方式：联系方式由您自主提交\n")
        spannableString.append(
            styleSpan("5、收集目的：保障您的示例房源账号安全、防盗号、信息安全的功能")
        )
        spannableString.append("收集范围：")
        spannableString.append(styleSpan("AndroidID、运营商信息、SIM卡状态、网络类型、WiFi信息（SSID、BSSID）、WIFI 连接信息、读写存储、IDFV、IDFA、IP地址 、运行进程列表、指定包名信息"))
        spannableString.append("收集方式：我们自动采集\n")
        spannableString.append("二、您有哪些管理个人信息的权利？")
        spannableString.append("您有权管理您的个人信息，您可以通过示例房源App中提供的功能：（1）查询、更正、删除您的个人信息；（2）改变您授权同意的范围/")
        spannableString.append("撤回您的授权；（3）注销您的账号；（4）法律法规规定的其他权利。具体的操作方法详见")
        spannableString.append(protocol("《示例房源隐私政策》") {
            gotoProtocol(activity, UserPrivacy.PRIVACY)
        })
        spannableString.append("第七章“您管理个人信息的权利”。")
        spannableString.append("三、我们需要您开启哪些系统权限？")
        spannableString.append("为向您提供更便捷、更优质的产品及/或服务，努力提升您的体验，我们在向您提供的服务中会通过开启系统权限以收集和使用您的个人信息。您可以通过")
        spannableString.append(protocol("《示例房源APP权限明细表》") {
            gotoProtocol(activity, UserPrivacy.PERMISSION)
        })
        spannableString.append("查询。")
        spannableString.append("四、您的个人信息储存在哪里？")
        spannableString.append("示例房源收集的有关您的信息和资料将保存在示例房源及（或）其关联公司的服务器上，这些信息和资料全部储存在中国境内，而且目前示例房源的产品和服务不会涉及到数据的跨境提供。")
        spannableString.append("五、您如何联系我们？")
        spannableString.append("您对本隐私政策有任何疑问或您在使用我们提供的服务时个人信息受到了侵扰，")
        spannableString.append(styleSpan("您可以通过拨打0000-00000000联系我们"))
        spannableString.append("。我们设立了个人信息保护专职部门，一般情况下，我们将在十五天内（国家法定节假日顺延）回复。")
        findViewById<TextView>(R.id.wbPolicy).movementMethod = LinkMovementMethod.getInstance()
        // The builder is a Spanned, so the TextView keeps its color, bold, underline and click
        // spans when it shows the text.
        findViewById<TextView>(R.id.wbPolicy).text = spannableString
    }

    /**
     * Colors the whole string with primary_color and makes it bold; for a six-character string,
     * both spans cover indices 0 to 6.
     */
    private fun styleSpan(name: String): SpannableString {
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(application, R.color.primary_color))
        val spannableString1 = SpannableString(name)
        spannableString1.setSpan(
            colorSpan,
            0,
            spannableString1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // name.length equals spannableString1.length here, because the SpannableString is built
        // from name.
        spannableString1.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            name.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString1
    }

    /**
     * Applies the same color and bold as styleSpan plus an underline, all over the full range; it
     * is used for the one sentence given the strongest emphasis.
     */
    private fun styleSpanAndUnderLine(name: String): SpannableString {
        val colorSpan =
            ForegroundColorSpan(ContextCompat.getColor(application, R.color.primary_color))
        val spannableString1 = SpannableString(name)
        spannableString1.setSpan(
            colorSpan,
            0,
            spannableString1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString1.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            name.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString1.setSpan(
            UnderlineSpan(),
            0,
            name.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString1
    }

    /**
     * Wraps the text in a ClickableSpan that forwards the tapped view to onClick, and
     * ClickableSpan's default drawing also underlines the text in the link color.
     */
    private fun protocol(name: String, onClick: View.OnClickListener): SpannableString {
        val spannableString1 = SpannableString(name)
        // 可点击的协议链接
        spannableString1.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick.onClick(widget)
                }
            },
            0,
            spannableString1.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannableString1
    }

    /**
     * Sends an ACTION_VIEW intent for the parsed address, so any app that handles web links can
     * open it; if no app does, startActivity throws ActivityNotFoundException.
     */
    private fun gotoProtocol(activity: Activity, url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Asks for the viewer to be launched in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

}
