/*
 * UC media-player factory that UcWebView.initMediaPlayer installs when the custom player is
 * enabled. It accepts every media element and type, and builds one MediaPlayerImpl and one
 * MediaControllerImpl per request. Both objects keep this factory as owner so they can reach the
 * UcWebView behind it. valid reports per page whether the factory applies to the current page.
 */
package com.norvanex.modulewebuc.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.uc.webview.export.media.MediaPlayer;
import com.uc.webview.export.media.MediaPlayerFactory;
import com.uc.webview.export.media.Settings;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.WebVideoControl;

class MediaPlayerFactoryImpl implements MediaPlayerFactory {
    final UcWebView owner;

      MediaPlayerFactoryImpl(UcWebView owner) {
          this.owner = owner;
      }

      /**
       * Returns false when the page's full host is in the host activity's WebVideoControl list;
       * unlike shouldUseCustomPlayer, which matches the single domain, only the empty check here
       * uses the single domain. Otherwise the result is true unless PowerDao reports deny for that
       * domain; e.g. an unlisted domain with no deny status yields true.
       */
      @Override
      public boolean valid() {
          String url = null;
          try {
              url = UrlUtils.getSingleDomain(owner.getUrl());
              String host = UrlUtils.getHost(owner.getUrl());
              // context must implement BrowserHost; a ClassCastException is caught and printed,
              // and the PowerDao check still decides the result.
              WebVideoControl webVideoCtrol = ((BrowserHost) owner.context).getWebVideoControl();
              if(webVideoCtrol!=null && !TextUtils.isEmpty(url) && webVideoCtrol.getHosts().contains(host))
                  return false;
          }
          catch (Exception ex)
          {
              ex.printStackTrace();
          }
          return PowerDao.getPaceStatus(url) != PowerBean.Status.deny ;
      }

      @Override
      public void init(Context p0, Settings p1, String p2) {
          Log.e("setMediaPlayerFactory", p2);
      }

      /**
       * Every argument is ignored; each call returns a new player bound to this factory.
       */
      @Override
      public MediaPlayer create(int i, Context p1, String p2, boolean p3, boolean p4, String url2) {
          return new MediaPlayerImpl(this);
      }

      @Override
      public com.uc.webview.export.media.MediaController createMediaController(int i, Context c) {
          return new MediaControllerImpl(this);
      }

      /**
       * Both checks accept any input, so no media is declined because of its type.
       */
      @Override
      public boolean isMediaSupported(String el) {
          return true;
      }

      @Override
      public boolean isTypeSupported(String el) {
          return true;
      }

      @Override
      public String[] typeSupports() {
          return new String[0];
      }

      @Override
      public String playerName() {
          return "vellanex";
      }

      @Override
      public boolean mediaControllerOnlyForSelfPlayer() {
          return false;
      }
  }
