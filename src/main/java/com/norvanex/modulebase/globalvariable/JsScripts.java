/*
 * JavaScript sources for injection into web pages, held as string constants, plus two
 * index-aligned tables of bridge method names. Every script reaches the native side through a
 * page-global JSInterface object. It uses that object to fetch data (element rules, stored values,
 * tab details) and to report events (blocked ads, hit tests, submitted form fields, selected
 * text). Scripts also share page globals: pageHelperScript's touchstart listener stores the
 * touched element in intouDom, and devToolsScript passes it to the eruda inspector, so the helper
 * must run first. The #...# tokens in extensionPolyfillScript and userScriptApiScript need
 * per-extension or per-script values before evaluation.
 */
package com.norvanex.modulebase.globalvariable;

/**
 * Holds only static members. pageHelperScript wraps its body in if(!g_hit_rules): var hoisting
 * makes the test see undefined on the first run and an array, truthy even when empty, on later
 * runs, so re-injection adds no second execCommand wrapper or listeners. Its element rules read
 * selector->content. With "div.ad->3", matches are removed only if at least 3 exist, and only
 * where the parent is an a link whose href lacks the page's main domain. "div.ad->m:10:20:300:50"
 * gives top 10, left 20, width 300, height 50, and removes the first match within 30 px of that
 * spot with exactly that size.
 */
public class JsScripts {


        // Page helper: element-rule ad blocking, hit testing, resource sniffing, form autofill and selection hooks.
        public static final String pageHelperScript = "javascript:if(!g_hit_rules) { " +
                "        var g_hit_rules = []; " +
                "        var g_element_rules = null; " +

                "        function is_hit_rule(rule) { " +
                "            for(var i = 0; i < g_hit_rules.length; i ++) { " +
                "                return g_hit_rules[i] == rule; " +
                "            } " +
                "            " +
                "            return false; " +
                "        } " +

                "        function do_execute_rule(rule) { " +
                "            var selector = rule; " +
                "            var pos = rule.indexOf(\"->\"); " +
                "            var rule_type = 0; " +
                "            var min_count = 0; " +
                "            var top = 0; " +
                "            var left = 0; " +
                "            var width = 0; " +
                "            var height = 0; " +
                "            var fakeIndexChecking = false; " +
                "            if(pos > 0) { " +
                "                var content = rule.substring(pos+2); " +
                "                if(content && (content.indexOf(\"m\") >= 0)) { " +
                "                    fakeIndexChecking = true; " +
                "                } " +
                "                if(content.indexOf(\":\") > 0) { " +
                "                    var __arr = content.split(\":\"); " +
                "                    if(content.indexOf(\"m\") < 0) { " +//有数字而已模式
                "                        top = parseInt(__arr[0]); " +
                "                        left = parseInt(__arr[1]); " +
                "                        width = parseInt(__arr[2]); " +
                "                        height = parseInt(__arr[3]); " +
                "                    } else { " +//有数字和m模式
                "                        var fakeIndexConfig = parseInt(0); " +
                "                        top = parseInt(__arr[1]); " +
                "                        left = parseInt(__arr[2]); " +
                "                        width = parseInt(__arr[3]); " +
                "                        height = parseInt(__arr[4]); " +
                "                        if(fakeIndexConfig == \"m\") { " +
                "                            fakeIndexChecking = true; " +
                "                        } " +
                "                        rule_type = 2; " +
                "                    } " +
                "                } else { " +
                "                    min_count = parseInt(content); " +
                "                    rule_type = 1; " +
                "                } " +
                "                selector = rule.substring(0, pos); " +
                "            } " +

                "            var origin_selector = selector; " +
                "            try { " +
                "                var elements = document.querySelectorAll(selector); " +
                "                if(elements.length > 0) { " +
                "                    if((left > 0) || (top > 0)) { " + //当有精确坐标指定时，强制类型更改为2
                "                        rule_type = 2; " +
                "                    } else {" +
                "                        if(min_count > 0) {" +
                "                            if(elements.length < min_count) {" +
                "                                return; " +
                "                            }" +
                "                        }" +
                "                        rule_type = (min_count > 0) ? 1 : 0; " +
                "                    } " +
                "                } " +
                "            } catch(err) { " +
                "                return; " +
                "            } " +
                "            if(fakeIndexChecking && (elements.length == 0)) { " +//如果指定标签定位时并没有找到，则降级为parent 标签
                "                var parentSelector = \"\"; " +
                "                var startPos = selector.indexOf(\"#\"); " +
                "                var dotPos = selector.indexOf(\".\"); " +
                "                var squarePos = selector.indexOf(\"[\"); " +
                "                if(((startPos > 0) && (squarePos < 0)) || ((startPos > 0) && (squarePos > startPos))) {" +
                "                    parentSelector = selector.substring(0, startPos); " +
                "                } else if(((startPos < 0) && (dotPos > 0)) && ((squarePos < 0) || (squarePos > dotPos))) { " +
                "                    parentSelector = selector.substring(0, dotPos); " +
                "                } else if(((startPos < 0) && (dotPos < 0)) && (squarePos > 0)) { " +
                "                    parentSelector = selector.substring(0, squarePos); " +
                "                } " +
                "                if((dotPos > 0) && (squarePos > dotPos)) { " +
                "                    selector = selector.substring(dotPos); " + //去除parentSelector
                "                    selector = parentSelector + selector; " +
                "                    if(selector != origin_selector) { " +
                "                        console.log(\">>>>>>>>> try selector 1:\" + selector + \">>>>>>>>>>>>\"); " +
                "                        elements =  document.querySelectorAll(selector); " +
                "                    } " +
                "                } " +
                "                if(elements.length == 0 && squarePos > 0) { " +
                "                    var squareSelector = origin_selector.substring(squarePos); " +
                "                    selector = parentSelector + squareSelector; " +
                "                    if(selector != origin_selector) { " +
                "                        console.log(\">>>>>>>>> try selector 2:\" + selector + \">>>>>>>>>>>>\"); " +
                "                        elements = document.querySelectorAll(selector); " +
                "                    } " +
                "                    if(elements.length == 0 && squareSelector) {" +
                "                        selector = squareSelector; " +
                "                        console.log(\">>>>>>>>> try selector 3:\" + selector + \">>>>>>>>>>>>\"); " +
                "                        elements = document.querySelectorAll(squareSelector); " +
                "                    } " +
                "                } " +
                "                if(elements.length == 0 && (parentSelector) && (rule_type == 2)) { " +
                "                    selector = parentSelector; " +
                "                    console.log(\">>>>>>>>> try selector 4:\" + selector + \">>>>>>>>>>>>\"); " +
                "                    elements = document.querySelectorAll(selector); " +
                "                } " +
                "                if(((rule_type == 0) && (elements.length >= 3)) || (elements.length > 50)) {" +
                "                    return; " +
                "                } " +
                "            } " +
                "            for(var i = 0; i < elements.length; i ++) { " +
                "                var item = elements[i]; " +
                "                if(!item) { " +
                "                    continue; " +
                "                } " +
                "                if(item.nodeType != 1) { " +
                "                    continue; " +
                "                } " +
                "                var its_parent = item.parentElement; " +
                "                if(!its_parent) { " +
                "                    continue; " +
                "                } " +
                "                if(rule_type == 1 && its_parent.tagName.toLowerCase() == \"a\") { " + //正常情况， a标签删除
                "                    var url = its_parent.href; " +
                "                    var myHost = get_main_domain(window.location.host); " +
                "                    if(url.indexOf(\"http\") >= 0) { " +
                "                        if(url.indexOf(myHost) < 0) { " +//去除不同源的a标签
                "                            its_parent.removeChild(item); " +
                "                        } " +
                "                    } " +
                "                } " +
                "                else if(rule_type == 2) { " +
                "                    var _left = getLeft(item); " +
                "                    var _top = getTop(item); " +
                "                    var _width = item.offsetWidth; " +
                "                    var _height = item.offsetHeight; " +
                "                    console.log(\">>>> TAG:\"+ item.tagName + \" _top:\"+_top + \" _left:\"+_left + \" _w:\" + _width + \" _h:\" + _height); " +
                "                    if(Math.abs(_left - left) < 30 && Math.abs(_top - top) < 30 &&(_width == width) && (_height == height)) { " +
                "                        console.log(\"found  hit ad by selector \" + selector + \" tagName:\" + item.tagName); " +
                "                        its_parent.removeChild(item); " +
                "                        break; " +
                "                    } " +
                "                } " +
                "                else { " +
                "                    its_parent.removeChild(item); " +
                "                    console.log(\"found  hit ad by selector \" + selector + \" tagName:\" + item.tagName); " +
                "                } " +
                "            } " +
                "            if(elements.length > 0) { " +
                "              add_hit_rule(rule);" +
                "            } " +

                "        } " +

                "        function execute_element_rules() { " +
                "            var host = document.location.host; " +
                "            console.time(\"load-element-rule-cost-time\"); " +
                "            if(!g_element_rules) { " +
                "                   g_element_rules = JSON.parse(JSInterface.getElementRules(host)); " +
                "            } "+

                "            console.timeEnd(\"load-element-rule-cost-time\"); " +
                "            if(host == \"\" || false) { " +
                "                return; " +
                "            } " +
                "            for(var i = 0; i < g_element_rules.length; i ++) { " +
                "                 var rule = g_element_rules[i]; " +
                "                 if(!is_hit_rule(rule)) { " +
                "                    do_execute_rule(rule); " +
                "                 } " +
                "            } " +
                "            console.timeEnd(\"execute-element-rule-cost-time\"); " +
                "        } " +

                "        function get_main_domain(origin_host) { " +
                "            var host = origin_host; " +
                "            var pos = origin_host.indexOf(\"://\"); " +
                "            if(pos > 0) { " +
                "                host = origin_host.substring(pos+3); " +
                "            } " +
                "            var posa = host.indexOf(\".\"); " +
                "            var posb = host.lastIndexOf(\".\"); " +
                "            var posc = host.indexOf(\"/\"); " +
                "            if(posb == posa) { " +
                "                return host; " +
                "            } else if(posc > 0) { " +
                "                return host.substring(posa+1, posc); " +
                "            } else { " +
                "                return host.substring(posa+1); " +
                "            } " +
                "        } " +

                "        function add_hit_rule(rule) { " +
                "            g_hit_rules.push(rule); " +
                "            JSInterface.logBlockOneAd(window.location.href, window.location.host, rule, 3); " +
                "        } " +

                ";function getYjMainDomain(e){var t=e,r=e.indexOf(\"://\");r>0&&(t=e.substring(r+3));var o=t.indexOf(\".\"),a=t.lastIndexOf(\".\"),n=t.indexOf(\"/\");return a==o?t:n>0?t.substring(o+1,n):t.substring(o+1)}" +
                "function getYjDomain(e){var t=e.indexOf(\"://\"),r=e.substring(t+3),o=r.indexOf(\"/\");return o>0&&(r=r.substring(0,o)),r}" +
                "function mylog(e){console.log(e)}" +
                "function dumpTag(e){console.log(\"========== dump tag:\"+e.tagName+\"===========\"),console.log(\" height:\"+e.offsetHeight+\"width:\"+e.offsetWidth),console.log(\"id:\"+e.id),console.log(\"className:\"+e.className),console.log(\"textContent:\"+e.textContent),console.log(\"trim text len :\"+e.trimText.length)}" +
                "function isSeeminglyAd(e){var t=e.innerText.trim().length,r=60;return e.offsetHeight<maxBannerHeight&&r>t&&\"p\"!=e.tagName.toLowerCase()?!0:(console.log(\"the element is too large\"),!1)}" +
                "function existAdFactor4(e){return(e.trimText.indexOf(\"\u5e7f\u544a\")>=0||e.trimText.indexOf(\"AD\")>=0||e.trimText.indexOf(\"\u63a8\u5e7f\")>=0)&&e.offsetHeight<maxBannerHeight&&e.trimText.length<=35}" +
                "function hasMarked(e){for(var t=0;t<marked_target_array.length;t++)if(marked_target_array[t]==e)return!0;return!1}" +
                "function findAdContainerByHitElement(e){for(;null!=e.parentElement&&e.parentElement.offsetHeight<maxBannerHeight;)e.parentElement,e=e.parentElement;if(0==e.offsetHeight&&e.children.length>0)for(var t=0;t<e.children.length;t++){var r=e.children[t];if(r.offsetHeight<maxBannerHeight&&r.offsetHeight>=minBannerHeight){e=r;break}}return e}" +
                "function setSelectState(e,t){t?(e.style.opacity=\"0.3\",e.old_bg=e.style.backgroundColor,e.old_padding=e.style.padding,e.style.backgroundColor=\"RED\",e.style.padding=\"2px\"):(e.style.opacity=\"1\",e.style.padding=e.old_padding,e.style.backgroundColor=e.old_bg)}" +
                "function cancel_marked_targets(){for(var e=0;e<marked_target_array.length;e++){var t=marked_target_array[e];setSelectState(t,!1)}marked_target_array=[]}" +
                "function target_to_rules(e){var t=new Object;if(t.rule_type=2,t.tag_name=e.tagName,t.id=e.id,t.class_name=e.className,\"a\"==e.tagName.toLowerCase())t.href=e.href;else{var r=e.querySelector(\"[href]\");r&&(t.href=r.href)}if(\"img\"==e.tagName.toLowerCase())t.src=e.src;else{var o=e.querySelector(\"[src]\");o&&(t.src=o.src)}return t.height=e.offsetHeight,\"\"!=e.style.position&&(t.position=e.style.position),t.top=getYJTop(e),t.left=getYJLeft(e),t}" +
                "function removeAd_a(e,t){null!=e.parentElement&&void 0!=e.parentElement?(e.parentElement.removeChild(e),t&&(console.log(\"@@@@@@@do remove element:\"+e.tagName+\"class:\"+e.className+\" height:\"+e.offsetHeight+\"hash:\"+t.rule_hash+\" style height:\"+e.style.height),t.has_hit=!0),hit_times++):console.log(\">>>> not found parent ....  \"+e.tagName)}" +
                "function hasExtraAttrs(e){return void 0!=e.href||void 0!=e.match_attrs||void 0!=e.height||void 0!=e.match_styles||void 0!=e.position||void 0!=e.src}" +
                "function matchElementUrlAttr(e,t){if(t.href)if(e.href){if(e.href==t.href)return!0}else if(e.tagName){var r=e.querySelector(\"a[href]\");if(r)return e.href==t.href}if(t.src){if(e.src)return t.src==e.src;if(e.tagName){var o=e.querySelector(\"[src]\");if(o)return o.src==t.src}}return!1}" +
                "function matchAttrs(e,t){if(void 0!=t.height)if(void 0!=t.top){var r=getYJTop(e);if(Math.abs(r-t.top)<30&&Math.abs(e.offsetHeight-t.height)<30)return console.log(\"[match attr] (e.h:\"+e.offsetHeight+\",rule.h:\"+t.height+\") (e.top:\"+r+\",rule.top:\"+t.top+\")\"),!0}else if(e.offsetHeight==t.height)return console.log(\"[match attr] (e.h:\"+e.offsetHeight+\",rule.h:\"+t.height+\")\"),!0;if(void 0!=t.position&&void 0!=e.style&&e.style.position==t.position)return!0;if(void 0==t.match_attrs)return!1;var o=t.match_attrs,a=!1;for(attr in o){if(e[attr]!=o[attr])return!1;a=!0}return a}" +
                "function matchStyles(e,t){if(void 0==t.match_styles)return!1;var r=!1,o=t.match_styles;for(attr in o)if(\"height\"==attr){var a=e.style[attr],n=o[attr];if(n.indexOf(\"-\")>0){var l=n.split(\"-\"),i=l[0],s=l[1];if(!(null!=a&&\"\"!=a&&a>=i&&s>=a))return!1;r=!0}else{if(e.style[attr]!=o[attr])return!1;r=!0}}else{if(void 0==e.style||e.style[attr]!=o[attr])return!1;r=!0}return r}" +
                "function removeElementsByAttr(e,t,r){var o=0;for(i in e){var a=e[i];if(0==o&&matchAttrs(a,t)){console.log(\">>>> found target with attr on TagName \"+a.tagName+\"  remove:\"+r),r&&(console.log(\"================ prepare remove target:\"+a.tagName+\"=================\"),removeAd_a(a,t)),o++;break}}return o}" +
                "function removeAdById(e,t){mylog(\"=========================   start removeAdById  ============================\");var r=0;if(!e.id)return 0;try{var o=\"#\"+e.id.trim(),a=document.querySelector(o);null!=a&&(t&&removeAd_a(a,e),r++)}catch(n){}return r}" +
                "function removeAdByTagAndClassName(e,t){mylog(\"=========================   start removeAdByTagAndClassName: \"+e.class_name+\"  ============================\");var r,o=0;if(void 0==e.class_name)return o;var a=e.class_name.split(\" \");for(i in a)try{var r=e.tag_name+\".\"+a[i];mylog(\"====== selector:\"+r);var n=document.querySelectorAll(r);if(console.log(\"found total  [\"+n.length+\"] target by selector \"+r),0==o&&n.length<=3)for(j in n){var l=n[j];t&&removeAd_a(l,e),o++;break}0==o&&hasExtraAttrs(e)&&(o=removeElementsByAttr(n,e,t)),o>0&&console.log(\">>> hit with tag-class\"+o)}catch(s){}return o}" +
                "function removeAdByTagName(e,t){mylog(\"=========================   start removeAdByTagName  ============================\");var r=0;console.log(\"try with selector:\"+e.tag_name);var o=document.querySelectorAll(e.tag_name);if(hasExtraAttrs(e)&&(console.log(\" >>>>>>>>>>>>>>> has extra attr >>>>>>>>>>>>>>>>>>is try\"+t),r=removeElementsByAttr(o,e,t)),\"tieba.baidu.com\"==document.location.host&&e.feed&&t){console.log(\" >>>>>>>>>>>>>>> prepare block feed ad  >>>>>>>>>>>>>>>>>>\");for(var a=0;a<o.length;a++){var n=o[a];n.textContent.indexOf(\"\u5e7f\u544a\")>=0&&(r++,console.log(\"##### do block feed ad #######\"),removeAd_a(n,null))}}return r>0&&console.log(\">>> hit by Tag Name\"+r),r}" +
                "function travelByLevel(e,t,r){var o=0;try{0==t?(o=removeAdById(e,r),0==o&&(o=removeAdByTagAndClassName(e,r),0==o&&(o=removeAdByTagName(e,r)))):1==t?(o=removeAdByTagAndClassName(e,r),0==o&&(o=removeAdByTagName(e,r))):2==t&&(o=removeAdByTagName(e,r))}catch(a){console.log(a.name+\": \"+a.message)}return o}" +
                "function dumpRuleItem(e){console.log(\"ruleType:\"+e.rule_type),console.log(\"ruleHash:\"+e.rule_hash),console.log(\"tagName:\"+e.tag_name),console.log(\"id:\"+e.id),console.log(\"className:\"+e.class_name),console.log(\"origin_host:\"+e.origin_host)}" +
                "function checkLevel(e){var t=0;return null!=e.id&&void 0!=e.id&&\"\"!=e.id?t=0:null!=e.class_name&&\"\"!=e.class_name&&void 0!=e.class_name?t=1:null!=e.tag_name&&\"\"!=e.tag_name&&void 0!=e.tagName&&(t=2),t}" +
                "function doExecuteAdBlockRules(e){var t=checkLevel(e);travelByLevel(e,t,!0)}" +
                "function removeAdByUserMarkRule(e,t){console.log(e);null!=e.origin_host&&void 0!=e.origin_host&&e.origin_host==t&&doExecuteAdBlockRules(e)}" +
                "function removeWithHideElementRule(e,t){\"*\"==e.origin_host?removeAllMatchElement(e):window.location.host.indexOf(e.origin_host)>=0&&removeAllMatchElement(e)}" +
                "function navtive_call_find_and_remove(e){for(var t=document.querySelectorAll(e),r=0;r<t.length;r++){var o=t[r];o.parentElement&&o.parentElement.removeChild(o)}}" +
                "function removeAllMatchElement(e){if(\"body\"!=e.selector){for(var t=document.querySelectorAll(e.selector),r=0;r<t.length;r++){var o=t[r];o.parentElement&&(o.parentElement.removeChild(o),hit_times++)}t.length>0&&(JSInterface.syslogBlockOneAd(e.origin_host,e.rule_data,e.rule_type),e.has_hit=!0,!e.has_hit)}}" +
                "function removeIframeBySrcKeyword(e){var t=document.getElementsByTagName(\"iframe\");console.log(\"==== total found \"+t.length+\"iframes ==========\");for(var r in t){var o=t[r];if(console.log(\"ifrems:\"+o.src),o.src&&o.src.indexOf(e)>=0){var a=o.parentElement;a&&(console.log(\"remove iframe>>>>>>>>>>\"),a.removeChild(o))}}}" +
                "var hit_times=0,try_times=1,base_time_out=150,max_try_times=2,maxBannerHeight=200,minBannerHeight=20,current_target=null,rule_data=null,marked_target_array=new Array;" +
                "function applyOuterCSS(){if(console.log(\">>>>>>>>>>>>> start excute applyOuterCSS\"),!document.getElementById(LINK_ELEMENT_ID)){var e=location.href;css=document.createElement(\"link\"),css.id=LINK_ELEMENT_ID,css.rel=\"stylesheet\",css.href=e;var t=document.getElementsByTagName(\"head\");if(t.length>0&&t[0].appendChild(css),!document.getElementById(STYLE_ELEMENT_ID)){var o=document.createElement(\"style\");o.type=\"text/css\",o.rel=\"stylesheet\",o.id=STYLE_ELEMENT_ID,o.appendChild(document.createTextNode(e)),null!=document.documentElement&&document.documentElement.appendChild(o)}}}" +
                "function appExtraCss(){if(!document.getElementById(LINK_EXTRA_CSS_ID)){var e=\"data:text/css,html,body,a,div,p,img,textarea{-webkit-touch-callout:text !important;-webkit-user-select:text !important;user-select:text !important;}\";css=document.createElement(\"link\"),css.id=LINK_EXTRA_CSS_ID,css.rel=\"stylesheet\",css.href=e;var t=document.getElementsByTagName(\"head\");if(t.length>0&&t[0].appendChild(css),!document.getElementById(STYLE_EXTRA_CSS_ID)){var o=document.createElement(\"style\");o.type=\"text/css\",o.rel=\"stylesheet\",o.id=STYLE_EXTRA_CSS_ID,o.appendChild(document.createTextNode(e)),null!=document.documentElement&&document.documentElement.appendChild(o)}}}" +
                "function view_source(){var e=document.documentElement.outerHTML;JSInterface.sysviewSource(e)}" +
                "function disableOuterCSS(){var e=document.getElementById(LINK_ELEMENT_ID);e&&e.parentNode.removeChild(e);var t=document.getElementById(STYLE_ELEMENT_ID);t&&t.parentNode.removeChild(t)}" +
                "function notifyHitTest(e,t){var o={};o.tagType=e,o.src=t,JSInterface.sysonElementHitTest(JSON.stringify(o))}" +
                "function getYJTop(e){var t=e.offsetTop;return null!=e.offsetParent&&(t+=getYJTop(e.offsetParent)),t}" +
                "function getYJLeft(e){var t=e.offsetLeft;return null!=e.offsetParent&&(t+=getYJLeft(e.offsetParent)),t}" +
                "function native_call_fetch_image_res(){for(var e=document.querySelectorAll(\"img\"),t=0;t<e.length;t++){var o=e[t];if(o.width>=200&&o.height>=100||o.height>=200){var n=o.parentNode;if(n&&\"a\"==n.tagName.toLowerCase()&&(n.href.indexOf(\".png\")>0||n.href.indexOf(\".jpg\")>0)){JSInterface.sysaddImageRes(\"\",n.href);continue}if(o.src.indexOf(\"data:image\")>=0)continue;JSInterface.sysaddImageRes(o.alt,o.src)}}}" +
                "function native_call_add_tag_to_resource(){for(var e=document.querySelectorAll(\"img\"),t=0;t<e.length;t++)JSInterface.sysaddTagToResource(e[t].src,\"img\");for(var o=document.querySelectorAll(\"script\"),t=0;t<o.length;t++)JSInterface.sysaddTagToResource(o[t].src,\"js\");for(var n=document.querySelectorAll(\"link\"),t=0;t<n.length;t++){var r=n[t].href;r.indexOf(\"ico\")>0||r.indexOf(\"png\")>0||r.indexOf(\"jpg\")>0?JSInterface.sysaddTagToResource(n[t].href,\"img\"):JSInterface.sysaddTagToResource(n[t].href,\"css\")}for(var a=document.querySelectorAll(\"video\"),t=0;t<a.length;t++)JSInterface.sysaddTagToResource(a[t].src,\"video\");for(var i=document.querySelectorAll(\"audio\"),t=0;t<i.length;t++)JSInterface.sysaddTagToResource(i[t].src,\"audio\")}" +
                "function native_call_sniff_media_res(){for(var e=document.querySelectorAll(\"video\"),t=0;t<e.length;t++)JSInterface.sysaddTagToResource(e[t].src,\"video\");for(var o=document.querySelectorAll(\"audio\"),t=0;t<o.length;t++)JSInterface.sysaddTagToResource(o[t].src,\"audio\");JSInterface.sysnotifySniffMediaRes()}" +
                "function get_client_height(){var e=0;if(document.body.clientHeight&&document.documentElement.clientHeight)var e=document.body.clientHeight<document.documentElement.clientHeight?document.body.clientHeight:document.documentElement.clientHeight;else var e=document.body.clientHeight>document.documentElement.clientHeight?document.body.clientHeight:document.documentElement.clientHeight;return e}" +
                "function is_touch_on_element(e,t,o){if(e&&e.offsetHeight){var n=getYJLeft(e),r=n+e.clientWidth,a=getYJTop(e),i=a+e.clientHeight;return console.log(\"x:\"+t+\" y:\"+o),t>=n&&r>=t&&o>=a&&i>=o}return!1}" +
                "function _hit_test(e){var e=e||window.event,t=e.target,o=e.touches[0];return do_hit(o.pageX,o.pageY,t),!1}" +
                "function tranx_has_set(e){if(e.style){var t=e.style.transform;if(t||(t=e.style.webkitTransform),t&&(console.log(\"###can transform\"+e.style.transform+\" webkit-tran:\"+e.style.webkitTransform),t.indexOf(\"(0px,\")<0))return console.log(\">>>> element has trans.........\"),!0}return!1}" +
                "function checkChildCanSwipe(e){console.log(\">>>###  do check target tran:\"+e.tagName+\" class:\"+tagName[\"class\"]);var t=!1;if(tranx_has_set(e))return!0;for(var o=0;o<e.childElementCount;o++){var n=e.children[o];if(t=checkChildCanSwipe(n))break}return t}" +
                "function bind_li_data(e,t){for(;e.parentNode&&(console.log(\">>>> touch tag name:\"+e.tagName),\"li\"!=e.tagName.toLowerCase());)e=e.parentNode;e&&\"li\"==e.tagName.toLowerCase()&&(t.tagType=\"li\",t.li_id=e.getAttribute(\"id\"),t.data_url=e.getAttribute(\"data-url\"),t.data_title=e.getAttribute(\"data-title\"),t.data_type=e.getAttribute(\"data-type\"),notify_got_hit_data(t))}" +
                "function notify_got_hit_data(e){JSInterface.sysonElementHitTest(JSON.stringify(e))}" +
                "function do_hit(e,t,o){var n=o.tagName.toLowerCase(),r={};if(\"img\"==n)r.source=\"normal\",r.tagType=\"img\",r.src=o.src,notify_got_hit_data(r);else if(document.location.host.indexOf(\"facebook\")>=0){var a=!1,l=document.querySelectorAll(\"i.img[data-store]\");for(i in l){var c=l[i];if(is_touch_on_element(e,t)){JSON.parse(c.getAttribute(\"data-store\"));r.source=\"facebook\",r.tagType=\"img\",r.src=o.src,notify_got_hit_data(r),touch_img=!0}}if(!a){l=document.querySelectorAll(\"i.img[style]\"),console.log(\" >>>> totlal image : \"+l.length);for(i in l){var c=l[i];if(is_touch_on_element(c,e,t)&&c.style.backgroundImage){var s=c.style.backgroundImage;console.log(\"sniff src:\"+c.style.backgroundImage);var d=/url\\(\\\"(.*)\\\"\\)/,u=s.match(d);if(u.length>1){console.log(\"found the image element ..\"+u[1]),r.source=\"facebook\",r.tagType=\"img\",r.src=o.src,notify_got_hit_data(r);break}}}}}else if(document.location.host.indexOf(\"instagram\")>=0){var l=document.querySelectorAll(\"img\");console.log(\" totlal image : \"+l.length);for(i in l){var c=l[i];if(is_touch_on_element(c,e,t)){r.source=\"instagram\",r.tagType=\"img\",r.src=o.src,notify_got_hit_data(notify_got_hit_data);break}}}else if(document.location.href.indexOf(\"file:///android_asset\")>=0)try{bind_li_data(o,r)}catch(m){console.log(\"catch bind_li_data error\")}(\"a\"==n||o.parentElement&&\"a\"==o.parentElement.tagName.toLowerCase())&&JSInterface.sysonTouchEventElement()}" +
                "function check_swipe_element(e){if(JSInterface.syselementCanSwipe(!1),\"iframe\"==e.tagName.toLowerCase())try{checkChildCanSwipe(e.contentDocument)&&JSInterface.syselementCanSwipe(!0)}catch(t){JSInterface.syselementCanSwipe(!0),console.log(t.message)}else for(;e.parentNode;){if(tranx_has_set(e)){JSInterface.syselementCanSwipe(!0);break}e=e.parentNode}console.log(\"windows.scrollX:\"+window.scrollX),window.scrollX>0&&JSInterface.syselementCanSwipe(!0)}" +
                "function clean_video_control_style(){var e=document.getElementById(\"video-style-control\");e&&e.parentElement&&e.parentElement.removeChild(e)}" +
                "function pause_or_play(){CURRENT_VIDEO&&(CURRENT_VIDEO.paused?CURRENT_VIDEO.play():CURRENT_VIDEO.pause())}" +
                "function set_video_seek(e){CURRENT_VIDEO&&(CURRENT_VIDEO.currentTime=e)}" +
                "function play_with_fullscreen(){CURRENT_VIDEO&&CURRENT_VIDEO.webkitRequestFullScreen()}" +
                "function bind_video_events(e){}" +
                "function getVideop(){try{var videosize=0;var videos=document.querySelectorAll(\"video\");video=videos[0];if(videos){videosize=videos.length}if(!video){video=document.querySelector(\"iframe\")}var box=video.getBoundingClientRect();JSInterface.setVideoParm(videosize,box.height/window.innerHeight,box.width/window.innerWidth,box.left/window.innerWidth,(box.top)/window.innerHeight)}catch(e){}}" +
                "function sniff_video(){var e=!1;var result=[];try{var t=document.querySelectorAll(\"video source\");console.log(\">>>> found :\"+t.length+\" videos\");for(var o=0;o<t.length;o++){if(t[o]&&t[o].src){result.push(t[o].src)}var n=t[o];bind_video_events(n),e=!0}var t=document.querySelectorAll(\"video\");console.log(\">>>> found :\"+t.length+\" videos\");for(var o=0;o<t.length;o++){if(t[o]&&t[o].src){result.push(t[o].src)}var n=t[o];bind_video_events(n),e=!0}if(0==t.length)for(var r=document.querySelectorAll(\"iframe\"),a=0;a<r.length;a++){var i=r[a],l=i.contentDocument.querySelector(\"video\");if(l&&l.src){result.push(l.src)}l&&(bind_video_events(l),e=!0)}}catch(c){console.log('\u5f02\u5e38'+c)}e&&JSInterface.sysnotifyHasVideoTag(JSON.stringify(result))}" +
                "function cancel_select(){var e=window.getSelection();console.log(\"last_touch_a_element\");console.log(last_touch_a_element);console.log(\">>>>>>> start change >>>>>>>>>>>\");var have_herfs=document.querySelectorAll(\"[_href]\");for(var k=0;k<have_herfs.length;k++){var t=have_herfs[k].getAttribute(\"_href\");have_herfs[k].removeAttribute(\"_href\");have_herfs[k].setAttribute(\"href\",t)}}" +
                "function get_a_element_by_touch(e){if(1==e.nodeType){var t=e.querySelector(\"a\");if(null!=t)return t;var o=e.tagName.toLowerCase();if(\"a\"==o)return e;var n=e.parentNode;return n?get_a_element_by_touch(n):null}var r=e.parentNode;return r?get_a_element_by_touch(r):null}" +
                "function get_text_elemt(e){if(3==e.nodeType)return e.parentNode;for(var t=e.childNodes,o=0;o<t.length;o++){var n=t[o];console.log(\">>>>> travel child: \"+n.nodeName);var r=get_text_elemt(n);if(null!=r)return r}return null}" +
                "function select_text2(e,t,o,n){var r=e*(window.innerWidth/n),a=t*(window.innerHeight/o),i=document.elementFromPoint(r,a),l=window.getSelection();l.removeAllRanges(),l.selectAllChildren(i)}" +
                "function select_text(e,t,n,o){o=e*(window.innerWidth/o),n=t*(window.innerHeight/n),window.innerWidth,window.innerHeight,o=document.elementFromPoint(o,n),n=o.tagName.toLowerCase();if(console.log(\"########### try rewrite href element:#########\"+o.tagName+\" class:\"+o.className),last_touch_a_element=get_a_element_by_touch(o)){var o=last_touch_a_element.getAttribute(\"href\");if(o&&(last_touch_a_element.removeAttribute(\"href\"),last_touch_a_element.setAttribute(\"_href\",o)),\"img\"==n)return o=get_text_elemt(last_touch_a_element),(n=window.getSelection()).removeAllRanges(),void n.selectAllChildren(o)}else console.log(\">>>>>>>>>>>>>>> not found a elements \");JSInterface.syssendLongPress(e,t)}" +
                "function native_touch_to_element(e,t,o,n){e*=window.innerWidth/n,t*=window.innerHeight/o;var r=document.elementFromPoint(e,t);return r}" +
                "function hit_swipe_element(e,t,o,n){var r=native_touch_to_element(e,t,o,n);check_swipe_element(r)}" +
                "function hit_test(e,t,o,n){var r=native_touch_to_element(e,t,o,n);do_hit(e,t,r),JSInterface.sysadBlockActived()&&hit_ad_test(e,t,o,n)}" +
                "function fetch_value_by_name(e,t){for(var o=0;o<e.length;o++){var n=e[o];if(n.name==t)return n.value}}" +
                "function fetch_value_by_id(e,t){for(var o=0;o<e.length;o++){var n=e[o];if(n.id==t)return n.value}}" +
                "function is_auto_fill_data(e){var t=[\"pass\",\"value\",\"name\",\"usr\",\"user\",\"addr\",\"mail\",\"nick\",\"phone\",\"account\",\"pwd\"];if(e)for(var o=0;o<t.length;o++)if(e.indexOf(t[o])>=0)return!0;return!1}" +
                "function auto_fill_form(){var e=document.querySelectorAll(\"input\"),t=null,o=null;if(e){console.log(\"======== read form data: found total:total \"+e.length);for(var n=0;n<e.length;n++){var r=e[n].name,a=e[n].id;if(r&&(r=r.toLowerCase()),a&&(a=a.toLowerCase()),console.log(\"======== read form data:[name]\"+r),(is_auto_fill_data(r)||(a))&&(t||(t=JSInterface.sysloadFormData(window.location.href),console.log(\"============ read form data>>>>\"),o=JSON.parse(t)),o)){var i=fetch_value_by_name(o,r);i||(i=fetch_value_by_id(o,a)),console.log(\"============ read form data =============\"),i&&i.length>0&&(e[n].value=i,e[n].dispatchEvent(new Event('input')),e[n].style.background=\"#F9FBBF\")}}}}" +
                "function install_submit_hook(){var submit=document.querySelector(\"input[type=submit]\");if(submit){submit.addEventListener(\"click\",function(){on_submit(),has_submit=!0},!1)}var es=document.querySelectorAll(\"form\");for(var k=0;k<es.length;k++){e=es[k];if(e){var t=e.querySelectorAll(\"input\");if(t&&t.length>1){var o=e.querySelector(\"button\");o||(o=e.querySelector(\".btn\")),o||(o=e.querySelector(\"a\")),o&&o.addEventListener(\"click\",function(){on_submit(),has_submit=!0},!1)}}}}" +
                "function on_submit(){for(var e=document.querySelectorAll(\"input\"),t=[],o=0;o<e.length;o++){var n={};if(e[o].name){var r=e[o].name.toLowerCase();if(console.log(\">>>>>>>form data: [name]\"+r),(r)){n.name=r;var a=e[o].value;void 0!=a?n.value=a:n.value=\"\",t.push(n)}}}if(0==t.length){console.log(\"form data >>>>> try id attr >>>>>>>>>>>>\");for(var o=0;o<e.length;o++){var n={};if(e[o].id){var i=e[o].id.toLowerCase();if(console.log(\">>>>>>>form data:\"+i),is_auto_fill_data(i)){n.id=i;var a=e[o].value;void 0!=a?n.value=a:n.value=\"\",t.push(n)}}}}if(t.length>0){var l=JSON.stringify(t);JSInterface.sysonSubmitData(window.location.href,l)}}" +
                // Token hash of the selected text, passed along with sysonSelectTextChange
                "function _b(e,t){for(var o=0;o<t.length-2;o+=3){var n=t.charAt(o+2),n=n>=\"a\"?n.charCodeAt(0)-87:Number(n),n=\"+\"==t.charAt(o+1)?e>>>n:e<<n;e=\"+\"==t.charAt(o)?e+n&4294967295:e^n}return e}" +
                "function tk(e){for(var t=TKK.split(\".\"),o=Number(t[0])||0,n=[],r=0,a=0;a<e.length;a++){var i=e.charCodeAt(a);128>i?n[r++]=i:(2048>i?n[r++]=i>>6|192:(55296==(64512&i)&&a+1<e.length&&56320==(64512&e.charCodeAt(a+1))?(i=65536+((1023&i)<<10)+(1023&e.charCodeAt(++a)),n[r++]=i>>18|240,n[r++]=i>>12&63|128):n[r++]=i>>12|224,n[r++]=i>>6&63|128),n[r++]=63&i|128)}for(e=o,r=0;r<n.length;r++)e+=n[r],e=_b(e,\"+-a^+6\");return e=_b(e,\"+-3^+b+-f\"),e^=Number(t[1])||0,0>e&&(e=(2147483647&e)+2147483648),e%=1e6,e.toString()+\".\"+(e^o)}" +
                "function hasClass(elem,cls){cls=cls||'';if(cls.replace(/\\s/g,'').length==0)return false;return new RegExp(' '+cls+' ').test(' '+elem.className+' ')}" +
                "function removeClass(elem,cls){if(hasClass(elem,cls)){var newClass=' '+elem.className.replace(/[\\t\\r\\n]/g,'')+' ';while(newClass.indexOf(' '+cls+' ')>=0){newClass=newClass.replace(' '+cls+' ',' ')}elem.className=newClass.replace(/^\\s+|\\s+$/g,'')}}" +
                "function addClass(elem,cls){if(!hasClass(elem,cls)){elem.className=elem.className==''?cls:elem.className+' '+cls}}" +
                "function needInjectCss(){return true}" +
                "function applyToDesktopMode(e){var t=document.querySelector('meta[name=\"viewport\"]');t&&(e?t.content=\"width=1080\":t.content=\"width=device-width initial-scale=1.0\")}" +
                "var dw;var yjelemnt_idntify_css=document.createElement(\"style\");yjelemnt_idntify_css.id='yjelemnt_idntify_css';yjelemnt_idntify_css.innerText=\".yujianselectcss {background: #d1bffb!important;border:5px solid red!important}\";document.getElementsByTagName('head')[0].appendChild(yjelemnt_idntify_css);" +
                "var intouDom;var via=JSInterface;var yujianobj=JSInterface;" +
                "var LINK_ELEMENT_ID=\"yj_link_element_id\",STYLE_ELEMENT_ID=\"yj_style_element_id\",LINK_EXTRA_CSS_ID=\"yj_link_extra_css_id\",STYLE_EXTRA_CSS_ID=\"yj_style_extra_css_id\",CURRENT_VIDEO,has_submit,in_selection=!1,last_touch_a_element=null,borderRule='{background: #d1bffb!important}',call_timeout,TKK=function(){var e=561666268,t=1526272306;return\"406398.\"+(e+t)}();" +
                // Startup: clipboard permission hook, iframe fullscreen, submit hooks, touch tracking and selection listener
                "!function(){if(!dw){dw=document.execCommand;document.execCommand=function(ad){if(ad.toLowerCase()=='copy'){var cancopy=JSInterface.canCopy(window.location.href);if(cancopy==-1){var con;con=confirm(\"\u8be5\u7f51\u9875\u6b63\u5728\u8bf7\u6c42\u60a8\u7684\u526a\u8d34\u677f\");if(con==true){console.log('hhh');var res=dw.call(document,'copy');JSInterface.alertCopy(true,true,location.href);return res}else{JSInterface.alertCopy(false,true,location.href);return false}}else if(cancopy==2){var res=dw.call(document,'copy');JSInterface.alertCopy(res,false,location.href);return res}else{JSInterface.alertCopy(false,false,location.href);console.log('deny')}}else{return dw.call(document,ad)}}}" +
                "for(var e=document.querySelectorAll(\"iframe\"),t=0;t<e.length;t++)e[t].setAttribute(\"allowfullscreen\",!0);console.log(\"============  dom load on night ===================\");needInjectCss(),install_submit_hook(),window.addEventListener(\"submit\",function(){!has_submit&&on_submit()},!1)," +
                "document.addEventListener('touchstart',function(e){e.target.className!='yujiantarget'&&(intouDom=e.target);if(intouDom){console.log(\"you touch element is:\"+intouDom.tagName+\" class:\"+intouDom[\"class\"]+\" child:\"+intouDom.childElementCount),JSInterface.touedDom(JSON.stringify(target_to_rules(intouDom)))}else{JSInterface.touedDom(\"\")}},{'passive':true,'capture':true})," +
                "document.onselectionchange=function(){var e=window.getSelection().toString();if(e&&e.length>0){in_selection=!0;var t=tk(e);JSInterface.sysonSelectTextChange(e,t)}else console.log(\"in_selection:\"+in_selection),1==in_selection&&(in_selection=!1,JSInterface.sysonSelectTextChange(e,\"\"))}}()" +

                "}";

        // Chrome extension API polyfill exposed as window.chrome / window.browser.
        public static final String extensionPolyfillScript = "javascript:"+
                "function onVellaNexKjCrxBeforeRequest(parames) {const starttime = new Date().getTime();parames = JSON.parse(parames);let listener = yujiancrx.webRequest.onBeforeRequest.getListener();console.log('listener',listener);"+
                "if(listener.length == 0){return '';}for (var i = 1, len = listener.length; i < len; i++) {let listenRes = listener[i].detail(parames);var endtime = new Date().getTime();"+
                "if (listenRes) {if (listenRes.redirectUrl) {console.log('阻塞耗时',endtime - starttime);return listenRes.redirectUrl;}else if (listenRes.cancel) {console.log('阻塞耗时2',endtime - starttime);return 'deny';}}else{console.log('阻塞耗时3',endtime - starttime);return '';}}"+
                "var endtime = new Date().getTime();console.log('阻塞耗时4', endtime - starttime);return '';}"+

                "function onVellaNexKjCrxMenuClick(id, url, pos, srcUrl, mediaType) {" +
                "var listenarr = yujiancrx.contextMenus.onClicked.listeners;" +
                "let detail;" +
                "for (var i = 0, len = listenarr.length; i < len; i++) {" +
                "detail= {" +
                "  editable:false," +
                " frameId:0," +
                " menuItemId:id," +
                " pageUrl:url,};"+
                "if(srcUrl){detail['srcUrl']=srcUrl};" +
                "if(mediaType){detail['mediaType']=mediaType};" +
                "var tab = JSON.parse(JSInterface.tabGet(pos));" +
                "listenarr[i](detail,tab);" +
                "}" +
                "}"+
                "function onVellaNexKjCrxOnwebNavigation(res) { " +
                "let parse = JSON.parse(res);" +
                "var listenarr;" +
                "if (parse.onPageStart) {" +
                "listenarr0 = yujiancrx.webNavigation.onBeforeNavigate.listeners;" +
                "listenarr1 = yujiancrx.webNavigation.onCreatedNavigationTarget.listeners;" +
                "listenarr2 = yujiancrx.webNavigation.onCommitted.listeners;" +
                "listenarr = [...listenarr0, ...listenarr1];" +

                //下面上tab的动作
                "var listenarr3 = yujiancrx.tabs.onUpdated.listeners;" +
                "if(listenarr3){let tabGet = JSON.parse(JSInterface.tabGet(parse.tabId));" +
                "for (var i = 0, len = listenarr3.length; i < len; i++) {" +
                "listenarr3[i](parse.tabId,{title:tabGet.title,url:tabGet.url},tabGet);" +
                "}"+
                "}"+
                "}" +
                "else if (parse.onpageFinish) {" +
                "listenarr = yujiancrx.webNavigation.onCompleted.listeners;" +
                "}" +
                "if(listenarr){for (var i = 0, len = listenarr.length; i < len; i++) {" +
                "listenarr[i]({frameId:0,parentFrameId:-1,processId:1188,tabId:parse.tabId,timeStamp:new Date().getTime(),transitionQualifiers:[],transitionType:'link',url:parse.url});"
                +"}};"
                + "console.log(parse,listenarr); " +
                "}" +
                "function onVellaNexKjCrxOnTab(jsondata) { " +
                "let parse = JSON.parse(jsondata);" +
                "var listenarr;" +
                "if (parse.add) {" +
                "listenarr = yujiancrx.tabs.onCreated.listeners;" +
                "}" +
                "else if (parse.remove) {" +
                "listenarr = yujiancrx.tabs.onRemoved.listeners;" +
                "}" +
                "else if (parse.active) {" +
                "listenarr = yujiancrx.tabs.onActivated.listeners;" +
                "}" +
                "else if (parse.update) {" +
                "listenarr = yujiancrx.tabs.onUpdated.listeners;" +
                "}" +
                "for (var i = 0, len = listenarr.length; i < len; i++) {" +
                "let listenRes = listenarr[i]({tabId:parse.id,windowId:1});" +
                "}" +
                "}" +

        "function onVellaNexKjCrxCreatePort(name,id,iframeUrl) {" +
                "let mPort = {" +
                "disconnect:function(){}," +
                "name:name," +
                "id:id," +
                "onDisconnect:{" +
                "addListener:function(callback){}," +
                "removeListener:function(callback){}," +
                "hasListener:function(value){}," +
                "hasListeners:function(value){}," +
                "dispatch:function(value){}" +
                "}," +
                "portMessages:[]," +
                "onMessage:{" +
                "portListeners:[]," +
                "addListener:function(value){ mPort.onMessage.portListeners.push(value); }," +
                "dispatch:function(value){ }," +
                "hasListener:function(value){ return mPort.onMessage.portListeners.length>0}," +
                "hasListeners:function(value){ }," +
                "removeListener:function(value){ }," +
                "}," +
                "postMessage:function(message) { JSInterface.postMessage(JSON.stringify(message),mPort.name,iframeUrl,Number(id),JSInterface.type) }," +
                "sender:{" +
                "id: yujiancrx.localId," +
                "frameId:0," +
                "origin:(window.location.href.indexOf('127.0.0.1') > 0) ? yujiancrx.runtime.getURL('').slice(0, -1) :(window.location.protocol + '//' + window.location.host),"+
                "tab: {" +
                "active: true," +
                "audible: false," +
                "autoDiscardable: true," +
                "discarded: false," +
                "favIconUrl: \"https://www.bejson.com/favicon.ico\"," +
                "tabId: yujiancrx.tabs.getCurrent().id," +
                "tabURL: window.location.href," +
                "id: yujiancrx.tabs.getCurrent().id," +
                "url: window.location.href," +
                "}," +
                "url: window.location.href," +
                "}" +
                "};" +
                "let listenerport = yujiancrx.runtime.onConnect.listeners;" +
                "console.log('onVellaNexKjCrxCreatePort',listenerport,mPort);" +
                "yujiancrx.runtime.ports.push(mPort);" +
                "try{"+
                "for (var i = 0, len = listenerport.length; i < len; i++) {" +
                "let listenRes0 = listenerport[i](mPort);" +
                "}" +
                "}catch (error){}"+
                "return '';"+
                "}" +

                "function onVellaNexKjCrxOnConnect(param,name,id) {" +
                "param = JSON.parse(param);" +
                "let ports = yujiancrx.runtime.ports;" +
                "for (var m = 0; m < ports.length;m++) {"+
                "let port = ports[m];"+
                "if (true) {" +
                "let listener = ports[m].onMessage.portListeners;" +
                "for (var i = 0, len = listener.length; i < len; i++) {" +
                "try{"+
                "let listenRes = listener[i](param,port);" +
                "console.log('listenRes',listenRes);"+
                "if (listenRes) {" +
                "return JSON.stringify(listenRes);" +
                "}" +
                "else { return '';}" +
                "}catch(e){}"+
                "}" +
                "}" +
                "}" +
                "return '';"+
                "}" +

                "function onVellaNexKjCrxonMessage(msg,number,pos) {" +
                "msg = JSON.parse(msg);" +
                "let listener = yujiancrx.runtime.onMessage.listeners;" +
                "var tabong = JSON.parse(JSInterface.tabGet(pos));" +
                "var sender={frameId: 0,id:'cpkgmohmnkmmajnobahapdncjapepioa',origin:tabong.url,tab:tabong,url:tabong.url};" +
                "for (var i = 0, len = listener.length; i < len; i++) {" +
                "try{"+
                "let listenRes = listener[i](msg,sender,function(value){JSInterface.sendResponse(JSON.stringify(value),number,JSInterface.type)});" +
                "}catch(e){console.log(e)};"+
                "}" +
                "}" +

                "function onVellaNexKjCrxonTabCallBack(msg,number) {" +
                "msg = JSON.parse(msg);" +
                "let listener = yujiancrx.tabs.messageCallBacks[number];" +
                "if (listener) {" +
                "listener(msg);" +
                "delete yujiancrx.tabs.messageCallBacks[number];"+
                "}" +
                "}" +
                "let yujiancrx, chrome;" +
                "yujiancrx = {" +
                "localUrl : '#yujianreplacelocalUrl#' ," +
                "localId : '#yujianreplacelocalId#' ," +

                "funcs:{onVellaNexKjCrxonTabCallBack,onVellaNexKjCrxonMessage,onVellaNexKjCrxOnConnect,onVellaNexKjCrxCreatePort,onVellaNexKjCrxOnTab,onVellaNexKjCrxOnwebNavigation,onVellaNexKjCrxMenuClick,onVellaNexKjCrxBeforeRequest,}," +
                "idle:{" +
                "IdleState:{" +
                "ACTIVE:\"active\"," +
                "IDLE:\"idle\"," +
                "LOCKED:\"locked\"" +
                "}," +
                "onStateChanged:{ addListener:function(){}, removeListener:function(){}, hasListener:function(){}, hasListeners:function(){}, dispatch:function(){} }," +
                "queryState:function(idleTimeoutInSeconds, callback) { callback(\"active\"); return \"active\"},"+
                "setDetectionInterval:function(intervalInSeconds) { }," +
                "}," +
                "webstorePrivate:{" +
                "AADCAgeGroup: {ADULT: \"Adult\",AGE_UNKNOWN: \"AgeUnknown\",CHILD: \"Child\",MINOR: \"Minor\",NOT_APPLICABLE: \"NotApplicable\",}," +
                "EdgeAccountAgeGroup: {ADULT: \"Adult\",MINOR_NO_PARENTAL_CONSENT_REQUIRED: \"MinorNoParentalConsentRequired\",MINOR_WITH_PARENTAL_CONSENT: \"MinorWithParentalConsent\",MINOR_WITHOUT_PARENTAL_CONSENT: \"MinorWithoutParentalConsent\",NOT_ADULT: \"NotAdult\",}," +
                "EdgeAccountType: {AAD: \"AAD\",AAD_DEGRADED: \"AadDegraded\",MSA: \"MSA\",NOT_APPLICABLE: \"NotApplicable\",ON_PREMISES: \"OnPremises\",}," +
                "ExtensionInstallStatus: { BLACKLISTED: \"blacklisted\", BLOCKED_BY_POLICY: \"blocked_by_policy\", CAN_REQUEST: \"can_request\", CUSTODIAN_APPROVAL_REQUIRED: \"custodian_approval_required\", DISABLED: \"disabled\",}," +
                "Result: {\"\": \"\", ALREADY_INSTALLED: \"already_installed\",BLACKLISTED: \"blacklisted\",BLOCKED_BY_POLICY: \"blocked_by_policy\",BLOCKED_FOR_CHILD_ACCOUNT: \"blocked_for_child_account\",}," +
                "WebGlStatus: {WEBGL_ALLOWED: \"webgl_allowed\",WEBGL_BLOCKED: \"webgl_blocked\",}," +
                "beginInstallWithManifest3: function (details, onSuccess, onFailure) {" +
                "console.log(details);" +
                "window.location.href = \"https://edge.microsoft.com/extensionwebstorebase/v1/crx?response=redirect&acceptformat=crx3&x=id%3D\" + details.id +\"%26installsource%3Dondemand%26uc\";" +
                "}," +
                "completeInstall:{}," +
                "enableAppLauncher:{}," +
                "getAuthTokenForExtensionsLab:function(callback){ callback(undefined);}," +
                "getBrowserLogin:function(callback){callback({\"account_location\":\"US\",\"account_type\":\"MSA\",\"age_group_type\":\"Adult\",\"login\":\"user@mail.example\",})}," +
                "getEphemeralAppsEnabled:{}," +
                "getExtensionStatus:{}," +
                "getIsLauncherEnabled:{}," +
                "getPreferences:function(callback){var res={\"aadc_age_group\":\"NotApplicable\", \"is_edge_feedback_enabled\":true}; callback(res); return res }," +
                "getReferrerChain:{}," +
                "getStoreLogin:{}," +
                "getWebGLStatus:{}," +
                "install:function(details){console.log(details);}," +
                "isInIncognitoMode:function(callback) { return false }," +
                "isPendingCustodianApproval:{}," +
                "launchEphemeralApp:{}," +
                "requestExtension:{}," +
                "setStoreLogin:{}," +
                "showFeedbackDialog:{}," +
                "}," +
                "i18nmsg:{\"@@extension_id\":\"\",\"@@ui_locale\":\"#yujianreplacelanguage#\",\"@@bidi_dir\":\"ltr\",\"@@bidi_reversed_dir\":\"rtl\",\"@@bidi_start_edge\":\"left\",\"@@bidi_end_edge\":\"right\",},"+
                "i18n:{" +
                "getMessage: function (name) {" +
                "let i18nmsgElement = yujiancrx.i18nmsg[name];" +
                "if (i18nmsgElement.message) { return yujiancrx.i18nmsg[name].message; }" +
                "return yujiancrx.i18nmsg[name];" +
                "}," +
                "setMessage: function (param) {" +
                "let parse = JSON.parse(param);" +
                "yujiancrx.i18nmsg = {...yujiancrx.i18nmsg,...parse};" +
                "}," +
                "getUILanguage: function (param) { return '#yujianreplacelanguage#'; }" +
                "}," +
                "webRequest:{" +
                "onBeforeRequest:{ " +
                "listener:[], " +
                "addListener:function (detail,url,statu) {" +
                "this.listener.push({detail:detail,url:url,statu:statu});" +
                "console.log(this.listener,{detail,url,statu});" +
                "}," +
                "getListener:function(temp){" +
                "return this.listener;" +
                "}," +
                "}," +
                "IgnoredActionType: {AUTH_CREDENTIALS: \"auth_credentials\", REDIRECT: \"redirect\", REQUEST_HEADERS: \"request_headers\", RESPONSE_HEADERS: \"response_headers\",}," +
                "MAX_HANDLER_BEHAVIOR_CHANGED_CALLS_PER_10_MINUTES: 20," +
                "OnAuthRequiredOptions: {ASYNC_BLOCKING: \"asyncBlocking\", BLOCKING: \"blocking\", EXTRA_HEADERS: \"extraHeaders\", RESPONSE_HEADERS: \"responseHeaders\",}," +
                "OnBeforeRedirectOptions: {EXTRA_HEADERS: \"extraHeaders\", RESPONSE_HEADERS: \"responseHeaders\",}," +
                "OnBeforeRequestOptions: {BLOCKING: \"blocking\", EXTRA_HEADERS: \"extraHeaders\", REQUEST_BODY: \"requestBody\",}," +
                "OnBeforeSendHeadersOptions: {BLOCKING: \"blocking\", EXTRA_HEADERS: \"extraHeaders\", REQUEST_HEADERS: \"requestHeaders\",}," +
                "OnCompletedOptions: {EXTRA_HEADERS: \"extraHeaders\", RESPONSE_HEADERS: \"responseHeaders\",}," +
                "OnErrorOccurredOptions: {EXTRA_HEADERS: \"extraHeaders\",}," +
                "OnHeadersReceivedOptions: {BLOCKING: \"blocking\", EXTRA_HEADERS: \"extraHeaders\", RESPONSE_HEADERS: \"responseHeaders\",}," +
                "OnResponseStartedOptions: {EXTRA_HEADERS: \"extraHeaders\", RESPONSE_HEADERS: \"responseHeaders\",}," +
                "OnSendHeadersOptions: {EXTRA_HEADERS: \"extraHeaders\", REQUEST_HEADERS: \"requestHeaders\",}," +
                "ResourceType: {CSP_REPORT: \"csp_report\", FONT: \"font\", IMAGE: \"image\", MAIN_FRAME: \"main_frame\", MEDIA: \"media\",}," +
                "handlerBehaviorChanged:function(callback) {}," +
                "onActionIgnored:function(details) {}," +
                "onAuthRequired:{listener:[], addListener:function (callback,filter,extraInfoSpec) {" +
                "yujiancrx.webRequest.onAuthRequired.listener.push({callback:callback,filter:filter,extraInfoSpec:extraInfoSpec});" +
                "},getListener:function(temp){return this.listener;}},"+
                "onBeforeRedirect:{listener:[], addListener:function (callback,filter,extraInfoSpec) {" +
                "yujiancrx.webRequest.onBeforeRedirect.listener.push({callback:callback,filter:filter,extraInfoSpec:extraInfoSpec});" +
                "},getListener:function(temp){return this.listener;}},"+
                "onBeforeSendHeaders:{ listener:[], addListener:function (callback,filter,extraInfoSpec) {" +
                "yujiancrx.webRequest.onBeforeSendHeaders.listener.push({callback:callback,filter:filter,extraInfoSpec:extraInfoSpec});" +
                "},getListener:function(temp){return this.listener;}},"+
                "onCompleted:{listener:[], addListener:function (callback,filter,extraInfoSpec) {" +
                "yujiancrx.webRequest.onCompleted.listener.push({callback:callback,filter:filter,extraInfoSpec:extraInfoSpec});" +
                "},getListener:function(temp){return this.listener;}},"+
                "onErrorOccurred:{listener:[], addListener:function (callback,filter,extraInfoSpec) {" +
                "yujiancrx.webRequest.onErrorOccurred.listener.push({callback:callback,filter:filter,extraInfoSpec:extraInfoSpec});" +
                "},getListener:function(temp){return this.listener;}},"+
                "onHeadersReceived:{ listener:[], addListener:function (detail,url,statu) {" +
                "this.listener.push({detail:detail,url:url,statu:statu});" +
                "console.log(this.listener,{detail,url,statu});" +
                "},getListener:function(temp){return this.listener;}},"+
                "onResponseStarted:{ listener:[], addListener:function (detail,url,statu) {" +
                "this.listener.push({detail:detail,url:url,statu:statu});" +
                "console.log(this.listener,{detail,url,statu});" +
                "},getListener:function(temp){return this.listener;}},"+
                "onSendHeaders:function(details) {}," +
                "}," +
                "extension:{" +
                "getURL:function (path) {return yujiancrx.runtime.getURL(path);}," +
                "getBackgroundPage:function () { return window.parent; }," +
                "getViews:function (params) { if (params.typ =='popup'){let htmliFrameElement=document.querySelector('iframe'); if(htmliFrameElement){return [htmliFrameElement.contentWindow];}return [];}return [];}," +
                "connect:function (connectInfo) {return yujiancrx.runtime.connect(connectInfo);}," +
                "onConnect:{" +
                "listeners : []," +
                "addListener:function (callback) { yujiancrx.runtime.onConnect.listeners.push(callback); }," +
                "removeListener:function (callback) { yujiancrx.runtime.onConnect.listeners.remove(callback); }," +
                "hasListener:function () { return yujiancrx.runtime.onConnect.listeners.length>0; }," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "}," +
                "runtime:{" +
                "ports : [],"+
                "manifest:{}," +//这个要动态每个插件都是不一样的
                "getManifest:function (callback) {" +
                "return this.manifest;" +
                "}," +
                "setManifest:function (manifest) {"  +
                "console.log(manifest);" +
                "this.manifest = JSON.parse(manifest);" +
                "}," +
                "getURL:function(param){" +
                "let lastIndexOf = yujiancrx.localUrl;" +
                "if (param === '') { return lastIndexOf;}" +
                "if (param.indexOf('/') === 0) { return lastIndexOf + param.slice(1, param.length);}" +
                "return lastIndexOf + param; " +
                "}," +
                "OnInstalledReason: {CHROME_UPDATE: \"chrome_update\",INSTALL: \"install\",SHARED_MODULE_UPDATE: \"shared_module_update\",UPDATE: \"update\",}," +
                "OnRestartRequiredReason: {APP_UPDATE: \"app_update\", OS_UPDATE: \"os_update\", PERIODIC: \"periodic\", }," +
                "PlatformArch: {ARM: \"arm\",ARM64: \"arm64\",MIPS: \"mips\",MIPS64: \"mips64\",X86_32: \"x86-32\",}," +
                "PlatformNaclArch: {ARM: \"arm\",MIPS: \"mips\",MIPS64: \"mips64\",X86_32: \"x86-32\",X86_64: \"x86-64\",}," +
                "PlatformOs: {ANDROID: \"android\",CROS: \"cros\",LINUX: \"linux\",MAC: \"mac\",OPENBSD: \"openbsd\",}," +
                "RequestUpdateCheckStatus: {NO_UPDATE: \"no_update\",THROTTLED: \"throttled\",UPDATE_AVAILABLE: \"update_available\",}," +
                "connect : function(connectInfo) { let number = Math.ceil(Math.random() * 10000);"+
                "let iframeUrl = \"\";\n"+
                "if (self != top) {\n"+
                "iframeUrl = location.href ;\n"+
                "    }"+
                "let mPort = {" +
                "id:Number(number)," +
                "disconnect:function(){}," +
                "onDisconnect:{" +
                "addListener:function(callback){}," +
                "removeListener:function(callback){}," +
                "hasListener:function(value){}," +
                "hasListeners:function(value){}," +
                "dispatch:function(value){}" +
                "}," +
                "portMessages:[]," +
                "onMessage:{" +
                "portListeners:[]," +
                "addListener:function(value){ mPort.onMessage.portListeners.push(value); }," +
                "dispatch:function(value){ }," +
                "hasListener:function(value){ return mPort.onMessage.portListeners.length>0}," +
                "hasListeners:function(value){ }," +
                "removeListener:function(value){ }," +
                "}," +
                "postMessage:function(message) { JSInterface.postMessage(JSON.stringify(message),mPort.name,iframeUrl,mPort.id,JSInterface.type) }," +
                "sender:{" +
                " id: yujiancrx.localId" +
                ",frameId:0" +
                ",origin:(window.location.href.indexOf('127.0.0.1') > 0) ? yujiancrx.runtime.getURL('').slice(0, -1) :(window.location.protocol + '//' + window.location.host)"+
                ",tab: {" +
                "active: true," +
                "audible: false," +
                "autoDiscardable: true," +
                "discarded: false," +
                "favIconUrl: \"https://www.bejson.com/favicon.ico\"," +
                "tabId: yujiancrx.tabs.getCurrent().id," +
                "tabURL: window.location.href," +
                "id: yujiancrx.tabs.getCurrent().id," +
                "url: window.location.href," +
                "}," +
                "url: window.location.href," +
                "}" +
                "};" +

                "if (connectInfo&&connectInfo.name) {" +
                "mPort.name= connectInfo.name;" +
                "}" +
                "yujiancrx.runtime.ports.push(mPort);" +
                "JSInterface.portConnect(mPort.name?mPort.name:'',iframeUrl,mPort.id,JSInterface.type);" +
                "return mPort;" +
                "}," +

                "getBackgroundPage:{}," +
                "getPackageDirectoryEntry:{}," +
                "getPlatformInfo: function (callback) { var e={arch: 'x86-64' , nacl_arch: 'x86-64' , os: 'android' }; callback(e);return e}," +
                "id:{},"+
                "onBrowserUpdateAvailable:{}," +
                "onConnect:{" +
                "listeners : []," +
                "addListener:function (callback) { yujiancrx.runtime.onConnect.listeners.push(callback); }," +
                "removeListener:function (callback) { yujiancrx.runtime.onConnect.listeners.remove(callback); }," +
                "hasListener:function () { return yujiancrx.runtime.onConnect.listeners.length>0; }," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onConnectExternal:{}," +
                "onInstalled:{addListener:function(callback){ }}," +
                "onMessage:{" +
                "listeners : []," +
                "addListener:function (callback) { yujiancrx.runtime.onMessage.listeners.push(callback); }," +
                "removeListener:function (callback) { yujiancrx.runtime.onMessage.listeners.remove(callback); }," +
                "hasListener:function () { return yujiancrx.runtime.onMessage.listeners.length>0; }," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onMessageExternal:{}," +
                "onRestartRequired:{}," +
                "onStartup:{}," +
                "onSuspend:{}," +
                "onSuspendCanceled:{}," +
                "onUpdateAvailable:{" +
                "listeners : []," +
                "addListener:function (callback) { yujiancrx.runtime.onUpdateAvailable.listeners.push(callback); }," +
                "removeListener:function (callback) { yujiancrx.runtime.onUpdateAvailable.listeners.remove(callback); }," +
                "hasListener:function () { return yujiancrx.runtime.onUpdateAvailable.listeners.length>0; }," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "openOptionsPage:{}," +
                "reload:function(e,callback){" +
                "JSInterface.postNativeMsg(\"reload\", JSInterface.type);" +
                " }," +
                "requestUpdateCheck:{}," +
                "restart:{}," +
                "restartAfterDelay:{}," +
                "sendMessage:function(a,b) { JSInterface.postMessage(JSON.stringify(a),'-99999','','',JSInterface.type); }," +
                "setUninstallURL:function(url,callback) {callback()}," +
                "}," +
                "browserAction:{" +
                "disable:{}," +
                "enable:{}," +
                "getBadgeBackgroundColor:{}," +
                "getBadgeText:{}," +
                "getPopup:{}," +
                "getTitle:{}," +
                "onClicked:{addListener:function(tab){},dispatch:function(tab){},hasListener:function(tab){},hasListeners:function(tab){},removeListener:function(tab){},}," +
                "setBadgeBackgroundColor:function(details){JSInterface.getSomeThing(\"setBadgeBackgroundColor\",details.color);}," +
                "setBadgeText:function(details) { JSInterface.getSomeThing(\"setBadgeText\",details.text)}," +
                "setIcon:function(details,callback) { callback();}," +
                "setPopup:function(details) {}," +
                "setTitle:function(details) {}," +
                "}," +
                "contextMenus:{" +
                "ContextType: { ACTION: \"action\", ALL: \"all\", AUDIO: \"audio\", BROWSER_ACTION: \"browser_action\", EDITABLE: \"editable\", FRAME: \"frame\", IMAGE: \"image\", LAUNCHER: \"launcher\", LINK: \"link\", PAGE: \"page\", PAGE_ACTION: \"page_action\", SELECTION: \"selection\", VIDEO: \"video\",},"+
                "ACTION_MENU_TOP_LEVEL_LIMIT: 6," +
                "ItemType: {CHECKBOX: \"checkbox\",NORMAL: \"normal\",RADIO: \"radio\",SEPARATOR: \"separator\",}," +
                "create:function(detail,callback){ console.log(detail);JSInterface.contextMenu(\"create\",JSON.stringify(detail));if(callback){callback();}}," +
                "onClicked:{" +
                "listeners : []," +
                "addListener:function (callback) { yujiancrx.contextMenus.onClicked.listeners.push(callback); }," +
                "removeListener:function (callback) { yujiancrx.contextMenus.onClicked.listeners.remove(callback); }," +
                "hasListener:function () { return yujiancrx.contextMenus.onClicked.listeners.length>0; }," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "remove:function(detail,callback){console.log(detail);JSInterface.contextMenu(\"remove\",JSON.stringify(detail));" +
                "if(callback)callback();}," +
                "removeAll:function(detail,callback){console.log(detail);JSInterface.contextMenu(\"removeAll\",\"\");" +
                "if(callback)callback();}," +
                "update:function(a,b) {console.log('update',a);JSInterface.contextMenu(\"update\",JSON.stringify(a));if (b) b();}," +
                "}," +
                "storage:{" +
                "AccessLevel: {TRUSTED_AND_UNTRUSTED_CONTEXTS: \"TRUSTED_AND_UNTRUSTED_CONTEXTS\",TRUSTED_CONTEXTS: \"TRUSTED_CONTEXTS\",}," +
                "local:{" +
                "get:function(a,b){" +
                "if(a.constructor === Object){" +
                "Object.keys(a).forEach(function(key){console.log(key,a[key]);var res=JSInterface.getCrxStorage(yujiancrx.localId, key);if(res){var singleres=JSON.parse(JSInterface.getCrxStorage(yujiancrx.localId, key));a[key]=singleres;}});" +
                "b(a);" +
                "return a;" +
                "}else{" +
                "let item = JSInterface.getCrxStorage(yujiancrx.localId, a);" +
                "if(item){" +
                "var res={};res[a]=JSON.parse(item);b(res);return res;" +
                "}else{" +
                "b({});" +
                "return {};" +
                "} " +
                "}" +
                "}," +
                "set:function(obj,b){" +
                "Object.keys(obj).forEach(function(key){console.log(key,obj[key]); JSInterface.saveCrxStorage(yujiancrx.localId, key,JSON.stringify(obj[key]));});" +
                "b();" +
                "}," +
                "remove:function(a){" +
                "JSInterface.saveCrxStorage(yujiancrx.localId, a, \"\");" +
                "}," +
                "clear:function(){" +
                "JSInterface.saveCrxStorage(yujiancrx.localId, \"yjclear\", \"\");" +
                "}," +
                "getBytesInUse:function(a) {var res=chrome.storage.local.get(a);return new Blob([res])}," +
                "}," +
                "managed:{" +
                "get:function(a,b){let item = localStorage.getItem(a);if(item){return b(item);}else{ return b({});}}," +
                "set:function(a,b){return yujiancrx.storage.local.set(a,b);}," +
                "remove:function(a){return yujiancrx.storage.local.remove(a);}," +
                "clear:function(){return yujiancrx.storage.local.clear();}," +
                "getBytesInUse:function(a) { return yujiancrx.storage.local.getBytesInUse(a);}," +
                "}," +
                "onChanged:{}," +
                "sync:{" +
                "get:function(a,b){let item = localStorage.getItem(a);if(item){return b(item);}else{ return b({});}}," +
                "set:function(a,b){return yujiancrx.storage.local.set(a,b);}," +
                "remove:function(a){return yujiancrx.storage.local.remove(a);}," +
                "clear:function(){return yujiancrx.storage.local.clear();}," +
                "getBytesInUse:function(a) { return yujiancrx.storage.local.getBytesInUse(a);}," +
                "}," +
                "}," +
                "tabs:{" +
                "MAX_CAPTURE_VISIBLE_TAB_CALLS_PER_SECOND: 2," +
                "MutedInfoReason: {CAPTURE: \"capture\",EXTENSION: \"extension\",USER: \"user\",}," +
                "TAB_ID_NONE: -1," +
                "TabStatus: {COMPLETE: \"complete\",LOADING: \"loading\",UNLOADED: \"unloaded\",}," +
                "WindowType: {APP: \"app\",DEVTOOLS: \"devtools\",NORMAL: \"normal\",PANEL: \"panel\",POPUP: \"popup\",}," +
                "ZoomSettingsMode: {AUTOMATIC: \"automatic\",DISABLED: \"disabled\", MANUAL: \"manual\",}," +
                "ZoomSettingsScope: {PER_ORIGIN: \"per-origin\",PER_TAB: \"per-tab\",}," +
                "captureVisibleTab:{}," +
                "connect:function(connectInfo){ return yujiancrx.runtime.connect(connectInfo); }," +
                "create:function(createProperties,callback){JSInterface.addTab(createProperties.url);}," +
                "detectLanguage:{}," +
                "discard:{}," +
                "duplicate:{}," +
                "scriptCallBack:{}," +
                "executeScript:function(tabId, details, callback){" +
                "let number = \"id\" + Math.round(Math.random() * 9999999999);" +
                "yujiancrx.tabs.scriptCallBack[number] = function (value) { callback(value); };" +
                "let code = details.code; " +
                "if (details.file) {" +
                "fetch(details.file)" +
                ".then(function (response) {" +
                "return response.text();" +
                "}).then(function (res) {" +
                "console.log(res);" +
                "code = res;JSInterface.insertJs(tabId, code, number); });" +
                "} else {JSInterface.insertJs(tabId, code, number); }" +
                "}," +
                "get:function(tabId,callback){var tabquery=JSInterface.tabGet(tabId);callback(JSON.parse(tabquery));return JSON.parse(tabquery);}," +
                "getAllInWindow:{}," +
                "getCurrent:function(){return JSON.parse(JSInterface.tabGet(-1));}," +
                "getSelected:{}," +
                "getZoom:{}," +
                "getZoomSettings:{}," +
                "goBack:{}," +
                "goForward:{}," +
                "group:{}," +
                "highlight:{}," +
                "insertCSS:function(tabId, details, callback){" +
                "let code = details.code;" +
                "if (details.file) {" +
                "fetch(details.file).then(function (response) {return response.text();}).then(function (res) {console.log(res);code = res;JSInterface.insertCSS(tabId, code); });" +
                "} else { var res=JSInterface.insertCSS(tabId, code); }" +
                "callback(); " +
                "}," +
                "move:{}," +
                "onActivated:{listeners:[],addListener:function(callback){yujiancrx.tabs.onActivated.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.tabs.onActivated.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.tabs.onActivated.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onActiveChanged:{}," +
                "onAttached:{}," +
                "onCreated:{listeners:[],addListener:function(callback){yujiancrx.tabs.onCreated.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.tabs.onCreated.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.tabs.onCreated.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onDetached:{}," +
                "onHighlightChanged:{}," +
                "onHighlighted:{}," +
                "onMoved:{}," +
                "onReplaced:{listeners:[],addListener:function(callback){yujiancrx.tabs.onReplaced.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.tabs.onReplaced.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.tabs.onReplaced.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onRemoved:{listeners:[],addListener:function(callback){yujiancrx.tabs.onRemoved.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.tabs.onRemoved.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.tabs.onRemoved.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onSelectionChanged:{}," +
                "onUpdated:{listeners:[],addListener:function(callback){yujiancrx.tabs.onUpdated.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.tabs.onUpdated.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.tabs.onUpdated.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onZoomChange:{}," +
                "query:function(queryInfo,callback){var tabquery=JSInterface.tabQuery(JSON.stringify(queryInfo));callback(JSON.parse(tabquery));}," +
                "reload:function(e,a){JSInterface.postNativeMsg('reload', JSInterface.type);}," +
                "remove:{}," +
                "removeCSS:{}," +
                "messageCallBacks:{}," +
                "sendMessage:function (tabid, msg, option, callback) {" +
                "let number = \"id\" + Math.round(Math.random() * 9999999999);" +
                "if (callback){ yujiancrx.tabs.messageCallBacks[number] = callback;} "+
                "JSInterface.tabSendMsg(tabid, JSON.stringify(msg), number, JSInterface.type);" +
                "}," +
                "sendRequest:{}," +
                "setZoom:{}," +
                "setZoomSettings:{}," +
                "ungroup:{}," +
                "update:{}," +
                "}," +
                "webNavigation:{" +
                "TransitionQualifier:{CLIENT_REDIRECT: \"client_redirect\",FORWARD_BACK: \"forward_back\",FROM_ADDRESS_BAR: \"from_address_bar\",SERVER_REDIRECT: \"server_redirect\",}," +
                "TransitionType:{AUTO_BOOKMARK: \"auto_bookmark\",AUTO_SUBFRAME: \"auto_subframe\",FORM_SUBMIT: \"form_submit\",GENERATED: \"generated\",KEYWORD: \"keyword\",}," +
                "getAllFrames:{}," +
                "getFrame:{}," +
                "onBeforeNavigate:{listeners:[],addListener:function(callback){yujiancrx.webNavigation.onBeforeNavigate.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.webNavigation.onBeforeNavigate.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.webNavigation.onBeforeNavigate.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onCommitted:{listeners:[],addListener:function(callback){yujiancrx.webNavigation.onCommitted.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.webNavigation.onCommitted.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.webNavigation.onCommitted.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onCompleted:{}," +
                "onCreatedNavigationTarget:{listeners:[],addListener:function(callback){yujiancrx.webNavigation.onCreatedNavigationTarget.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.webNavigation.onCreatedNavigationTarget.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.webNavigation.onCreatedNavigationTarget.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onDOMContentLoaded:{listeners:[],addListener:function(callback){yujiancrx.webNavigation.onDOMContentLoaded.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.webNavigation.onDOMContentLoaded.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.webNavigation.onDOMContentLoaded.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onErrorOccurred:{}," +
                "onHistoryStateUpdated:{}," +
                "onReferenceFragmentUpdated:{}," +
                "onTabReplaced:{}," +
                "}," +
                "windows:{" +
                "CreateType: {NORMAL: \"normal\",PANEL: \"panel\",POPUP: \"popup\",}," +
                "WINDOW_ID_CURRENT: -2," +
                "WINDOW_ID_NONE: -1," +
                "WindowState: {FULLSCREEN: \"fullscreen\",LOCKED_FULLSCREEN: \"locked-fullscreen\", MAXIMIZED: \"maximized\",MINIMIZED: \"minimized\", NORMAL: \"normal\",}," +
                "WindowType: {APP: \"app\", DEVTOOLS: \"devtools\",NORMAL: \"normal\",PANEL: \"panel\",POPUP: \"popup\",}," +
                "create:{}," +
                "get:{}," +
                "getAll:function(param,callback){var res=[{alwaysOnTop:false,focused:false,height:1920,id:1,incognito:false,left:0,state:\"maximized\",top:0,type:\"normal\",width:1024,}];callback(res);return res;}," +
                "getCurrent:function(){return JSON.parse(JSInterface.tabGet(-1));}," +
                "getLastFocused:{}," +
                "onBoundsChanged:{}," +
                "onCreated:{listeners:[],addListener:function(callback){yujiancrx.windows.onCreated.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.windows.onCreated.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.windows.onCreated.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onFocusChanged:{listeners:[],addListener:function(callback){yujiancrx.windows.onFocusChanged.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.windows.onFocusChanged.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.windows.onFocusChanged.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "onRemoved:{listeners:[],addListener:function(callback){yujiancrx.windows.onRemoved.listeners.push(callback);}," +
                "removeListener:function(callback){yujiancrx.windows.onRemoved.listeners.remove(callback);}," +
                "hasListener:function(){return yujiancrx.windows.onRemoved.listeners.length>0}," +
                "hasListeners:{}," +
                "dispatch:{}," +
                "}," +
                "remove:function(){}," +
                "update:function(){}," +
                "}," +
                "privacy:{" +
                "IPHandlingPolicy: {DEFAULT: \"default\",DEFAULT_PUBLIC_AND_PRIVATE_INTERFACES: \"default_public_and_private_interfaces\",DEFAULT_PUBLIC_INTERFACE_ONLY: \"default_public_interface_only\",DISABLE_NON_PROXIED_UDP: \"disable_non_proxied_udp\",}," +
                "network:{webRTCIPHandlingPolicy:{clear:function(detail,callback){console.log('webRTCIPHandlingPolicy');callback();},get:function(detail,callback){callback();},set:function(detail,callback){callback();},}," +
                "networkPredictionEnabled:{clear:function(detail,callback){console.log('networkPredictionEnabled');callback();},get:function(detail,callback){callback();},set:function(detail,callback){callback();},},}," +
                "services:{}," +
                "websites:{hyperlinkAuditingEnabled:{clear:function(detail,callback){console.log('hyperlinkAuditingEnabled');callback();},get:function(detail,callback){callback();},set:function(detail,callback){callback();},},}," +
                "}," +
                "permissions:{" +
                "contains:function(permission, callback){callback(true)}," +
                "getAll:function(callback){callback({origins: yujiancrx.runtime.manifest.permissions ,permissions:[ '<all_urls>' ]})}," +
                "onAdded:{addListener:function (callback){} ,removeListener:function (callback) {} , hasListener:function (callback) {} ,hasListeners:function (callback) {} ,dispatch:function (callback){}}," +
                "onRemoved:function(){}," +
                "remove:function(detail,callback){callback(true)}," +
                "request:function(detail,callback){callback(true)}," +
                "}," +
                "};" +
                "chrome = yujiancrx;" +
                "console.log('create');"+
                "window.chrome = yujiancrx;window.browser = yujiancrx;";
        // Greasemonkey/Tampermonkey-style GM_* API for user scripts; the #...# placeholders are filled per script.
        public static final String userScriptApiScript = "function GM_openInTab(url) { JSInterface.GoSearch(url); }" +
        "function GM_deleteValue(k) { JSInterface.saveStorage(JsInfo.script.yujiankey, k, \"\");}" +
        "function GM_getValue(k) { let storage = JSInterface.getStorage(JsInfo.script.yujiankey, k);"+
        "var listres = {}; try {"+
        "storage = JSON.parse(storage); "+
        "for (var m = 0; m < storage.length; m++) { listres[storage[m].key] = storage[m].value;}"+
        "}catch (e) { }"+
        "var res = listres[k]; try { res = JSON.parse(res); }catch (e1) { } "+
        "return res }"+
        "function GM_listValues() {"+
        "let storage = JSInterface.getStorage(JsInfo.script.yujiankey, '');"+
        "try {"+
        "storage = JSON.parse(storage); "+
        "var res = {} ;"+
        "for (var m = 0; m < storage.length; m++) {res[storage[m].key] = storage[m].value;}"+
        "return res;"+
        "}catch (e) {"+
        "}"+
        "return {}}"+
        "function GM_setValue(k,v) { JSInterface.saveStorage(JsInfo.script.yujiankey, k, JSON.stringify(v));}"+
        "function GM_getResourceURL() { }"+
        "function GM_getResourceText() { }"+
        "function GM_registerMenuCommand(name, callback) {"+
        "let number = \"id\" + Math.round(Math.random() * 9999999999); let num = -1; try { num = Object.keys(GM.menu).length; } catch (e) { }"+
        "JSInterface.contextMenu(\"youhoucreate=\" + number + '=' + GM_info.script.yujiankey +\"=\"+ num, name);"+
        "GM.menu[number] = callback;"+
        "return number; }"+
        "function GM_unregisterMenuCommand(number) { JSInterface.contextMenu(\"youhouremove=\" + number, name); }"+
        "function GM_addValueChangeListener() { }"+
        "function GM_removeValueChangeListener() { }"+
        "function GM_getTab() { }"+
        "function GM_saveTab() { }"+
        "function GM_getTabs() { }"+
        "function GM_xmlhttpRespondV2(responseText, number, code, header, url) { let requestListener = GM.requestListener; if (requestListener[number]) { let parse = responseText; try { parse = JSON.parse(responseText); } catch (e) { }"+
        "var respond = {"+
        "    responseHeaders:header,"+
        "    finalUrl:url,"+
        "    readyState: 4,"+
        "    responseText: responseText,"+
        "    response: parse,"+
        "    status: code,"+
        "    statusText: \"200 OK\","+
        "}; requestListener[number].onload(respond); } }"+
        "function GM_xmlhttpRespond(responseText, number) { let requestListener = GM.requestListener; if (requestListener[number]) { let parse = responseText; try { parse = JSON.parse(responseText); } catch (e) { }"+
        "var respond = {"+
        "    readyState: 4,"+
        "    responseHeaders:{},"+
        "    responseText: responseText,"+
        "    response: parse,"+
        "    status: 200,"+
        "    statusText: \"200 OK\","+
        "}; requestListener[number].onload(respond); } }"+
        "function GM_xmlhttpRequest(e) { var method = e.method; if(!method) { method = \"GET\"};"+
        "var url = e.url; var data = e.data; var headers = e.headers;"+
        "if (url.indexOf(\"http\") !== 0) { let msg = {};const parm = e;if (e.data) {e.body = e.data;}fetch(url, parm).then((res) => { msg = res; return res.text();}).then((responseText) => {var response = responseText; try { response = JSON.parse(responseText); } catch (e) { } msg.responseText = responseText; msg.response = response; e.onload(msg);});return;}"+

        "var headerstxt = \"\";"+
        "if (headers) {"+
        "  Object.keys(headers).forEach(function(key) {\n headerstxt += (headerstxt === \"\" ? \"\" : \"&\")+key + \"=\" + headers[key]; });"+
        "}"+
        "if (data) {"+
        "if (data instanceof FormData){var data_tral = \"\";var start=true; for (var key of data.keys()) {data_tral=data_tral + (start?'':'&') + key + '=' + data.get(key); start=false;console.log(\"key:\" + key +\" value:\"+data.get(key));}data = data_tral;}"+
        "else if (data instanceof Object) { data=JSON.stringify(data); }"+
        "}"+

        "let number = \"id\" + Math.round(Math.random() * 9999999999);" +
        "console.log('headerstxt',headerstxt);"+
        "if(e.onload || e.onerror || e.onreadystatechange ){ GM.requestListener[number]={ url: url, onload: e.onload, onerror: e.onerror, onreadystatechange: e.onreadystatechange } };" +
        "JSInterface.xmlhttpRequest(JsInfo.script.yujiankey, method, url, data, headerstxt, number)"+
        "}"+
        "function GM_download() { }"+
        "function GM_log() { console.log(...arguments); }"+
        "function GM_notification(text,title,image,onclick,ondone) { "+
        "if(onclick || ondone){"+
        "var msg = title + \"\\n\" + text;"+
        "if (confirm(msg) == true) {"+
        "  if(onclick) {onclick();}"+
        "  if(ondone) {ondone();}"+
        "  return true; "+
        "}else { "+
        "  if(ondone) {ondone();}"+
        "  return false"+
        "};"+
        "}"+
        "else { alert(title + \"\\n\" + text); }"+
        "}"+
        "function GM_setClipboard(b) {"+
        "var a = b.content ? b.content : b; try{ if(JSInterface && JSInterface.setClipboard) { JSInterface.setClipboard(JsInfo.script.yujiankey, a, window.location.href); return; } }catch(e) { }"+
        "var d = b.info, e = typeof d, l, f; \"object\" === e ? (d.type && (l = d.type),d.mimetype && (f = d.mimetype)) : \"string\" === e && (l = d);"+
        "var g = function g(b) { document.removeEventListener(\"copy\", g, !0); b.stopImmediatePropagation();"+
        "b.preventDefault(); b.clipboardData.setData(f || (\"html\" === l ? \"text/html\" : \"text/plain\"), a) };"+
        "document.addEventListener(\"copy\", g, !0); document.execCommand(\"copy\");}"+
        "function GM_addStyle(a,b) {"+
        "if(a.indexOf('{')>-1){"+
        "var ret = document.createElement('style');"+
        "ret.textContent = a;"+
        "(document.head || document.getElementsByTagName('head')[0]).appendChild(ret);"+
        "return ret;"+
        "}"+
        "var c = document.createElement(\"link\");"+
        " c.type = \"text/css\"; c.rel = \"stylesheet\"; c.href = a;"+
        "b && (c.onload = function () {b(!0) } ,c.onerror = function () {b(!1) });"+
        "(document.head || document.body || document.documentElement || document).appendChild(c);"+
        "}"+
        "function GM_addElement(parent_node, tag_name, attributes){"+
        "if(parent_node instanceof Object){"+
        "var c = document.createElement(tag_name); if(attributes){ Object.keys(attributes).forEach(function(key) { c[key] = attributes[key]})}; parent_node.appendChild(c);"+
        "}"+
        "else {"+
        "var c = document.createElement(parent_node); if(tag_name){ if(tag_name) { Object.keys(tag_name).forEach(function(key) { c[key] = tag_name[key]})}};"+
        "document.querySelector('head').appendChild(c);"+
        "}"+
        "}"+
        "let JsInfo = {"+
        "    downloadMode: \"native\","+
        "    isIncognito: false,"+
        "    script: {"+
        "        author: \"#author#\","+
        "        version: \"#version#\","+
        "        description: \"#description#\","+
        "        excludes: \"#excludes#\","+
        "        includes: \"#includes#\","+
        "        matches: \"#matches#\","+
        "        name: \"#name#\","+
        "        namespace: \"#namespace#\","+
        "        resources: \"#resources#\","+
        "        yujiankey: \"#yujiankey#\"," +
        "        'run-at': \"#run-at#\","+
        "        uuid: \"#uuid#\","+
        "    },"+
        "    scriptHandler: \"Tampermonkey\","+
        "    scriptMetaStr: \"#scriptMetaStr#\","+
        "    scriptSource: \"#scriptSource#\","+
        "    scriptWillUpdate: false,"+
        "    version: \"4.8\","+
        "};"+
        "let GM_info = JsInfo;"+
        "let GM = {"+
        "xmlhttpRespond:GM_xmlhttpRespond,"+
        "xmlhttpRespondV2:GM_xmlhttpRespondV2,"+
        "requestListener:[],"+
        "menu:{},"+
        "info:GM_info,"+
        "deleteValue:GM_deleteValue,"+
        "getValue:GM_getValue,"+
        "listValues:GM_listValues,"+
        "setValue:GM_setValue,"+
        "getResourceURL:GM_getResourceURL,"+
        "getResourceText:GM_getResourceText,"+
        "registerMenuCommand:GM_registerMenuCommand,"+
        "unregisterMenuCommand:GM_unregisterMenuCommand,"+
        "addValueChangeListener:GM_addValueChangeListener,"+
        "removeValueChangeListener:GM_removeValueChangeListener,"+
        "openInTab:GM_openInTab,"+
        "getTab:GM_getTab,"+
        "saveTab:GM_saveTab,"+
        "getTabs:GM_getTabs,"+
        "xmlhttpRequest:GM_xmlhttpRequest,"+
        "download:GM_download,"+
        "log:GM_log,"+
        "notification:GM_notification,"+
        "setClipboard:GM_setClipboard,"+
        "addStyle:GM_addStyle,"+
        "addElement:GM_addElement,"+
        "};"+
        "if(!window.tempApi){window.tempApi=[]};window.tempApi.push({GM});let unsafeWindow = window; console.log('create2');";

        // Loads eruda on demand and opens its element inspector on the last touched element.
        public static final String devToolsScript = "javascript:("+
    "function() {" +
    "function showDevTool(){"+
        "if(typeof eruda != 'undefined') {try{eruda.init();eruda.add(erudaDom);eruda.show(\"elements\");eruda.show();if(intouDom){var element = eruda.get(\"elements\");element.set(intouDom);}}catch(e){" +
        "mbrowser.showToast(\"Unable to open the developer module.\");"+
        "}}else{" +
        "JSInterface.syslog(\"无法加载模块 请刷新\");"+
        "}"+
    "}"+
    "!function () {" +
    "if (typeof eruda != \"undefined\") {" +
    "showDevTool();" +
    "} else {" +
    "var script = document.createElement('script');" +
    "script.src=\"/yjlib.eruda\";" +
    "document.body.appendChild(script);" +
    "var scriptDom = document.createElement('script');" +
    "scriptDom.src=\"/yjlib.eruda.dom\";" +
    "document.body.appendChild(scriptDom);" +
    "script.onload = function () { showDevTool();};" +
    "}" +
    "}();"+
    "}"+
    ")()";

        /**
         * Shares the yujianobj prefix of every bridgeMethodNames entry; pageHelperScript declares
         * yujianobj, and via, as aliases of JSInterface, so page code calling yujianobj.* reaches
         * the same object.
         */
        public static final String urlBridgeName = "yujianobj_url";
        public static final String goBridgeName = "yujianobj_go";
        /**
         * Holds 43 names in the yujianobj namespace, in the same order as jsInterfaceMethodNames,
         * which keeps the JSInterface name for the same method at the same index: yujianobj.go
         * sits opposite JSInterface.GoSearch, and yujianobj.log sits opposite JSInterface.syslog.
         * Keeping that alignment means adding, removing or moving an entry in both arrays at the
         * same position; a one-sided edit shifts every later pair.
         */
        public static final String[] bridgeMethodNames = {
            "yujianobj.go",
            "yujianobj.viewSource",
            "yujianobj.onElementHitTest",
            "yujianobj.addImageRes",
            "yujianobj.addTagToResource",
            "yujianobj.notifySniffMediaRes",
            "yujianobj.onTouchEventElement",
            "yujianobj.elementCanSwipe",
            "yujianobj.notifyVideoPlayed",
            "yujianobj.notifyVideoLoad",
            "yujianobj.notifyVideoTimeUpdate",
            "yujianobj.notifyVideoPaused",
            "yujianobj.notifyHasVideoTag",
            "yujianobj.log",
            "yujianobj.adBlockActived",
            "yujianobj.sendLongPress",
            "yujianobj.onSubmitData",
            "yujianobj.onOuterCSSApplied",
            "yujianobj.inNightMode",
            "yujianobj.autoSavePasswd",
            "yujianobj.onSelectTextChange",
            "yujianobj.inWhiteList",
            "yujianobj.addMenu",
            "yujianobj.loadFormData",
            "yujianobj.HttpRequest",
            "yujianobj.HttpUrlRequest",
            "yujianobj.getSSRstatus",
            "yujianobj.getVerCode",
            "yujianobj.download",
            "yujianobj.chargeKey",
            "yujianobj.addname",
            "yujianobj.setua",
            "yujianobj.loadMatewebview",
            "yujianobj.printpdf",
            "yujianobj.rememberAll",
            "yujianobj.yuyin",
            "yujianobj.addMusic",
            "yujianobj.setVideoParm",
            "yujianobj.requestCopy",
            "yujianobj.canCopy",
            "yujianobj.alertCopy",
            "yujianobj.touedDom",
            "yujianobj.openVideo",
    };
    // Format template (%s = text): clicks the innermost visible element whose text contains it.
    public static String findTextClickScript = "function bianliziji(item) { " +
            " if(stoptag){return;} " +

            "if(item.children && item.children.length > 0){ " +
            "var taghave = false; " +
            "for (var size = 0; size < item.children.length; size++) { " +
              "if (item.children[size].outerText.indexOf(k) != -1){ " +
                "bianliziji(item.children[size]); " +
                "taghave=true; " +
              "}" +
            "}" +
            "if(!taghave){ console.log(item); stoptag=true; item.click(); } }" +
            "else{ if(item.outerText.indexOf(k) != -1){ console.log(item); stoptag=true; item.click();} } " +
            "};" +

            "function isElementInViewport (el) { " +
            "var rect = el.getBoundingClientRect();" +
            "return (" +
            "rect.top >= 0 && " +
            "rect.left >= 0 && " +
            "rect.bottom - rect.height <= (window.innerHeight || document.documentElement.clientHeight) && " +
            "rect.right - rect.width <= (window.innerWidth || document.documentElement.clientWidth) " +
            ")};" +

            "var k = \"%s\";" +
            "var arr_dom = [\"button\",\"a\",\"span\",\"div\"]; " +
            "stoptag = false; " +
            "for (var i = 0; i < arr_dom.length; i++) { " +
            "document.querySelectorAll(arr_dom[i]).forEach((item) => { " +
            "if(stoptag){ return; }" +
            "if( item.outerText.indexOf(k) != -1 && isElementInViewport(item)){ bianliziji(item); }" +
            " });" +
            "}";
    /**
     * Mirrors bridgeMethodNames index by index. Index 0 maps go to GoSearch. Indices 1 to 23 add a
     * sys prefix to the bridge name, so viewSource becomes sysviewSource and loadFormData becomes
     * sysloadFormData. From HttpRequest at index 24 onward the names are unchanged. The sys forms
     * are the ones pageHelperScript calls, such as sysonElementHitTest and sysaddImageRes, while
     * its startup code calls canCopy, alertCopy and touedDom without a prefix.
     */
    public static final String[] jsInterfaceMethodNames = {
            "JSInterface.GoSearch",
            "JSInterface.sysviewSource",
            "JSInterface.sysonElementHitTest",
            "JSInterface.sysaddImageRes",
            "JSInterface.sysaddTagToResource",
            "JSInterface.sysnotifySniffMediaRes",
            "JSInterface.sysonTouchEventElement",
            "JSInterface.syselementCanSwipe",
            "JSInterface.sysnotifyVideoPlayed",
            "JSInterface.sysnotifyVideoLoad",
            "JSInterface.sysnotifyVideoTimeUpdate",
            "JSInterface.sysnotifyVideoPaused",
            "JSInterface.sysnotifyHasVideoTag",
            "JSInterface.syslog",
            "JSInterface.sysadBlockActived",
            "JSInterface.syssendLongPress",
            "JSInterface.sysonSubmitData",
            "JSInterface.sysonOuterCSSApplied",
            "JSInterface.sysinNightMode",
            "JSInterface.sysautoSavePasswd",
            "JSInterface.sysonSelectTextChange",
            "JSInterface.sysinWhiteList",
            "JSInterface.sysaddMenu",
            "JSInterface.sysloadFormData",
            "JSInterface.HttpRequest",
            "JSInterface.HttpUrlRequest",
            "JSInterface.getSSRstatus",
            "JSInterface.getVerCode",
            "JSInterface.download",
            "JSInterface.chargeKey",
            "JSInterface.addname",
            "JSInterface.setua",
            "JSInterface.loadMatewebview",
            "JSInterface.printpdf",
            "JSInterface.rememberAll",
            "JSInterface.yuyin",
            "JSInterface.addMusic",
            "JSInterface.setVideoParm",
            "JSInterface.requestCopy",
            "JSInterface.canCopy",
            "JSInterface.alertCopy",
            "JSInterface.touedDom",
            "JSInterface.openVideo",
    };
}
