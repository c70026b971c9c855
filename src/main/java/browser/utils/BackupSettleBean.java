/*
 * Holds a tree of settings values: top-level ints and strings plus nested objects for the engine
 * and ua entries, night options, the home page and a list of plug entries. Each nested type is a
 * non-static inner class. Fields are package-private and are read or written through public
 * accessors that store and return references as given.
 */
package browser.utils;

import java.util.List;

/**
 * Unset numeric fields read as 0 and object fields as null, so reading through engine, ua, night,
 * homePage or plug before they are set throws.
 */
public class BackupSettleBean {
    int core;
    /**
     * engine and ua share the Custom type, an int index paired with a url string.
     */
    Custom engine;
    int id;
    Custom ua;
    Night night;
    int youhui;
    int mupdate;
    int ad;
    int notrace;
    String daohang;
    int full;
    HomePage homePage;
    /**
     * A top-level value, separate from the fonts field inside HomePage.
     */
    int fontSize;
    List<Plug> plug;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCore() {
        return core;
    }

    public void setCore(int core) {
        this.core = core;
    }

    public Custom getEngine() {
        return engine;
    }

    public void setEngine(Custom engine) {
        this.engine = engine;
    }

    public Night getNight() {
        return night;
    }

    public void setNight(Night night) {
        this.night = night;
    }

    public int getYouhui() {
        return youhui;
    }

    public void setYouhui(int youhui) {
        this.youhui = youhui;
    }

    public void setMupdate(int mupdate) {
        this.mupdate = mupdate;
    }

    public int getAd() {
        return ad;
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    public int getNotrace() {
        return notrace;
    }

    public void setNotrace(int notrace) {
        this.notrace = notrace;
    }

    public String getDaohang() {
        return daohang;
    }

    public void setDaohang(String daohang) {
        this.daohang = daohang;
    }

    public int getFull() {
        return full;
    }

    public void setFull(int full) {
        this.full = full;
    }

    public HomePage getHomePage() {
        return homePage;
    }

    public void setHomePage(HomePage homePage) {
        this.homePage = homePage;
    }

    public Custom getUa() {
        return ua;
    }

    public void setUa(Custom ua) {
        this.ua = ua;
    }

    /**
     * Returns the stored list itself, so edits made through it show up in this bean; setPlug
     * likewise keeps the caller's list rather than a copy.
     */
    public List<Plug> getPlug() {
        return plug;
    }

    public void setPlug(List<Plug> plug) {
        this.plug = plug;
    }

    /**
     * Like every nested class here, Plug is an inner class, so creating one needs an enclosing
     * BackupSettleBean, as in bean.new Plug().
     */
    public class Plug {
        int uid;
        int tag;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }
    }

    /**
     * Icons, BG and Logo are inner classes of HomePage, so creating one needs a HomePage instance,
     * which in turn needs a BackupSettleBean.
     */
    public class HomePage {
        Logo logo;
        BG bg;
        int fonts;
        Icons icons;

        /**
         * Holds five int values, each with its own getter and setter.
         */
        public class Icons {
            int vip;
            int youhui;
            int news;
            int translate;
            int soso;

            public int getVip() {
                return vip;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }

            public int getYouhui() {
                return youhui;
            }

            public void setYouhui(int youhui) {
                this.youhui = youhui;
            }

            public int getNews() {
                return news;
            }

            public void setNews(int news) {
                this.news = news;
            }

            public int getTranslate() {
                return translate;
            }

            public void setTranslate(int translate) {
                this.translate = translate;
            }

            public int getSoso() {
                return soso;
            }

            public void setSoso(int soso) {
                this.soso = soso;
            }
        }

        /**
         * Pairs a url string with an int trans; neither setter checks its value.
         */
        public class BG {
            String url;
            int trans;

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getTrans() {
                return trans;
            }

            public void setTrans(int trans) {
                this.trans = trans;
            }
        }

        public Logo getLogo() {
            return logo;
        }

        public void setLogo(Logo logo) {
            this.logo = logo;
        }

        public BG getBg() {
            return bg;
        }

        public void setBg(BG bg) {
            this.bg = bg;
        }

        public int getFonts() {
            return fonts;
        }

        public void setFonts(int fonts) {
            this.fonts = fonts;
        }

        public Icons getIcons() {
            return icons;
        }

        /**
         * The parameter is named icon, but it sets the icons field.
         */
        public void setIcons(Icons icon) {
            this.icons = icon;
        }

        public class Logo {
            String url;
            int show;

            public int getShow() {
                return show;
            }

            public void setShow(int show) {
                this.show = show;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    /**
     * Three int values, each with its own getter and setter and no range check.
     */
    public class Night {
        int barrier;
        int back;
        int view;

        public int getBarrier() {
            return barrier;
        }

        public void setBarrier(int barrier) {
            this.barrier = barrier;
        }

        public int getBack() {
            return back;
        }

        public void setBack(int back) {
            this.back = back;
        }

        public int getView() {
            return view;
        }

        public void setView(int view) {
            this.view = view;
        }
    }

    /**
     * Shared by the engine and ua fields; neither setter checks the index or the url.
     */
    public class Custom {
        int index;
        String url;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
