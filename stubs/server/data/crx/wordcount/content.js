console.log('words on this page: ' + (document.body.innerText.match(/\S+/g) || []).length);
