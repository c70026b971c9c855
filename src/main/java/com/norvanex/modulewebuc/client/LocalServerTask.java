/*
 * Runs on the application handler after CopyAndPostTask has copied a media file. It starts a
 * LocalFileServer for that copy on a random port and points the owner's player view at a loopback
 * URL made from the port and the copy's path, passing on the original request headers.
 */
package com.norvanex.modulewebuc.client;

import com.norvanex.modulebase.file.PortUtils;
import com.norvanex.modulecomom.server.LocalFileServer;

import java.io.File;
import java.io.IOException;

class LocalServerTask implements Runnable {
    final CopyAndPostTask owner;
    final   File output ;
    final String m3u8url;

  LocalServerTask(CopyAndPostTask owner, File output, String m3u8url) {
      this.owner = owner;
      this.output = output;
      this.m3u8url = m3u8url;
  }

  @Override
  public void run() {

      int freePort = PortUtils.randomPort(10625, 21011);
      // 启动本地文件服务
      LocalFileServer fileServer = new LocalFileServer(freePort, output);
      try {
          fileServer.start();
      } catch (IOException ioException) {
          ioException.printStackTrace();
      }
      String url2 = "http://127.0.0.1:" + freePort + m3u8url;
      owner.videoview.setUrlWith(url2, owner.headers);
  }
}
