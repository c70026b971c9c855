// the template wrapped around user scripts: the page API they may call
window.tempApi = {
  name: '#name#',
  log: function (text) { console.log('[' + this.name + '] ' + text); }
};
