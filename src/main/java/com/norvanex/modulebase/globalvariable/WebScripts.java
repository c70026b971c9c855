/*
 * Holds JavaScript source as string constants for injection into web pages, plus lists for
 * recognising video page addresses. The night-mode on and off scripts work as a pair through two
 * fixed element ids. The on script drops an earlier copy in head under each id before inserting a
 * stylesheet link and a style element, so running it twice still leaves one of each; the off
 * script removes both. The video-size script passes each visible video's height, width, left and
 * top to JSInterface.setVideoParm as fractions of the viewport. Example: a 360×200 box at top 100
 * in a 360×640 viewport gives 0.3125, 1, 0, 0.15625.
 */
package com.norvanex.modulebase.globalvariable;

/**
 * @ClassName WebScripts
 * @Description 前端注入javascript
 */
public class WebScripts {

    /**
     * 开启夜间模式js
     */
    public static final String NIGHT_MODE_ON_SCRIPT = "javascript:(function(){" +
            "var fontcolor=\"728195\";" +
            "var bgcolor=\"2121216b\";" +
            "var inner=\"img{filter: brightness(0.7) !important}" +
            " iframe{filter: invert(1) brightness(0.7) !important}" +
            " html, body , html * { color: #eeeeee !important; background-color: #\"+bgcolor+\" !important; }" +
            " img, html video {z-index: 1}" +
            "html * {border-color: #555555 !important}" +
            " cite,  cite * {color: #029833 !important}" +
            "html :link, html :link * {color: #8db2e5 !important}" +
            " input,  textarea {background-color: #333333 !important}" +
            " a,p {background-color: rgba(255, 255, 255, 0.01) !important}" +
            "html :visited, html :visited * {color: rgb(211, 138, 138) !important}" +
            "html, html::before, html body, html body::before,  input,  select, button {background-image: none !important}" +
            "html video, code { background: transparent !important; }" +
            "\";"+
                 "var e=document.getElementById(\"yjbrowser_night_mode_style\");e&&document.getElementsByTagName(\"head\")[0].removeChild(e);"+
                "if(document.getElementById(\"yjbrowser_night_mode_style\")){return}"+
                "css=document.createElement(\"link\"),css.id=\"yjbrowser_night_mode_style\",css.rel=\"stylesheet\",css.href='data:text/css,  '+inner,"+
                "document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);"+
            "var e=document.getElementById(\"yjbrowser_night_mode_style2\");" +
                "e&&document.getElementsByTagName(\"head\")[0].removeChild(e);" +
                "if(document.getElementById(\"yjbrowser_night_mode_style2\")){return}" +
                "css=document.createElement(\"style\")," +
                "css.id=\"yjbrowser_night_mode_style2\"," +
                "css.innerHTML=inner,"+
                "document.getElementsByTagName(\"head\").length!=0?document.getElementsByTagName(\"head\")[0].appendChild(css):document.getElementsByTagName(\"body\")[0].appendChild(css);"+
            "var ps=document.getElementsByTagName(\"font\");" +
            "for(var i=0;i<ps.length;i++){" +
            "ps[i].style=\"color: #\"+fontcolor+\" !important;" +
            "\"};" +
            "ps=document.getElementsByTagName(\"P\");" +
            "for(var i=0;i<ps.length;i++){" +
            "ps[i].style=\"color: #\"+fontcolor+\" !important;" +
            "\"}" +
            "document.querySelector(\"body\").style.setProperty('background-color','transparent','important')"+
            "})();";

    /**
     * 关闭夜间模式js
     */
    public static final String NIGHT_MODE_OFF_SCRIPT = "javascript:" +
            "(function () {" +
            "var link=document.getElementById(\"yjbrowser_night_mode_style\");if(link!=null){link.parentNode.removeChild(link);}" +
            "var style=document.getElementById(\"yjbrowser_night_mode_style2\");if(style!=null){style.parentNode.removeChild(style);}" +
            "})();";


    /**
     * Unlike the night-mode strings it carries no javascript: prefix. It acts only when the page
     * has no .goog-te-menu-value element. In that case it loads the translate library, adds a
     * container fixed at the bottom right with id google_translate_element, and defines
     * googleTranslateElementInit. After 1600 ms it checks again, and if the element still has not
     * appeared it sends the html element's whole innerHTML to JSInterface.addhtml.
     */
    public static final String GOOGLE_TRANSLATE_SCRIPT = "if(document.querySelectorAll('.goog-te-menu-value').length==0){" +
            "var script=document.createElement('script');" +
            "script.src='https://news.webpay.example/js/translate/element_new.js';" +
            "document.getElementsByTagName('head')[0].appendChild(script);" +
            "var google_translate_element=document.createElement('div');" +
            "google_translate_element.id='google_translate_element';" +
            "google_translate_element.style='font-size: 16px;position:fixed; bottom:10px; right:10px; cursor:pointer;Z-INDEX: 99999;';" +
            "document.documentElement.appendChild(google_translate_element);" +
            "script=document.createElement('script');" +
            "script.innerHTML=\"function googleTranslateElementInit() {" +
            "new google.translate.TranslateElement({" +
            "layout: google.translate.TranslateElement.InlineLayout.SIMPLE," +
            "multilanguagePage: true," +
            "pageLanguage: 'auto'," +
            "includedLanguages: 'zh-CN,zh-TW,en,hr,cs,da,nl,fr,de,el,iw,hu,ga,it,ja,ko,pt,ro,ru,sr,es,th,vi,hmn,eo,my,mn,tl,ar,ms,no,la,lo'" +
            "}, 'google_translate_element');}\";" +
            "document.getElementsByTagName('head')[0].appendChild(script);" +
            "setTimeout(function(){" +
            "if(document.querySelectorAll('.goog-te-menu-value').length==0){" +
            "var txt=document.getElementsByTagName('html')[0].innerHTML;" +
            "JSInterface.addhtml(txt)}" +
            "},1600)" +
            "}";

    /**
     * 上报当前视频的数量、位置与尺寸
     */
    public static final String VIDEO_SIZE_SCRIPT = "try{var videosize=0;" +
            "var videos=document.querySelectorAll(\"video\");if(videos){videosize=videos.length}" +
            "if(videos.length==0){videos=document.querySelectorAll(\"iframe\")}" +
            "for(var m=0;m<videos.length;m++){" +
            "var video=videos[m];" +
            "var box=video.getBoundingClientRect();" +
            "if(box.height>0&&box.width>0){" +
            "JSInterface.setVideoParm(videosize,box.height/window.innerHeight,box.width/window.innerWidth,box.left/window.innerWidth,(box.top)/window.innerHeight)" +
            "}" +
            "}" +
            "}catch(e){};";


    /**
     * 视频URL关键词
     */
    public static final String[] VIDEO_URL_PATTERNS = new String[]{
            ".*://v.youku.com/v_show/+",
            ".*://m.youku.com/video/+",
            ".*://m.youku.com/alipay_video/+",
            ".*://m.iqiyi.com/v_+",
            ".*://m.iqiyi.com/w_+",
            ".*://m.iqiyi.com/a_+",
            ".*://m.iqiyi.com/adv+",
            ".*://iqiyi.com/dianying/+",
            ".*://www.iqiyi.com/v_+",
            ".*://www.iqiyi.com/w_+",
            ".*://www.iqiyi.com/a_+",
            ".*://www.iqiyi.com/adv+",
            ".*://www.iqiyi.com/dianying/+",
            ".*://*.le.com/ptv/vplay/+",
            ".*://v.qq.com/x/cover/+",
            ".*://m.v.qq.com/x/cover/+",
            ".*://v.qq.com/x/page/+",
            ".*://m.v.qq.com/+",
            ".*://*.tudou.com/listplay/+",
            ".*://*.tudou.com/albumplay/+",
            ".*://*.tudou.com/programs/view/+",
            ".*://m.mgtv.com/b/+",
            ".*://film.sohu.com/album/+",
            ".*://*.acfun.cn/v/+",
            ".*://m.bilibili.com/video/+",
            ".*://m.bilibili.com/anime/+",
            ".*://vip.pptv.com/show/+",
            ".*://v.pptv.com/show/+",
            ".*://v.yinyuetai.com/video/+",
            ".*://v.yinyuetai.com/playlist/+",
            ".*://*.wasu.cn/Play/show/+",
            ".*://m.tv.sohu.com/+",
            ".*://m.film.sohu.com/+",
    };

    /**
     * 视频URL HOST关键词
     */
    public static final String[] VIDEO_HOST_NAMES = new String[]{
            ".youku.com",
            ".iqiyi.com",
            ".le.com",
            "v.qq.com",
            ".tudou.com",
            "m.mgtv.com",
            ".film.sohu.com",
            ".acfun.cn",
            ".bilibili.com",
            ".pptv.com",
            "v.yinyuetai.com",
            ".wasu.cn/",
            "m.tv.sohu.com",
            "m.film.sohu.com"
    };
}
