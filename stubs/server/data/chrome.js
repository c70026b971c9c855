// the part of the extension API that extensions' scripts call on a page
window.chrome = window.chrome || {};
window.chrome.runtime = window.chrome.runtime || {
  id: 'lineght',
  getURL: function (path) { return path; },
  sendMessage: function (message, callback) { if (callback) callback(); },
  onMessage: { addListener: function () {} }
};
