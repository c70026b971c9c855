var style = document.createElement('style');
style.textContent = 'html{background:#111;filter:invert(1) hue-rotate(180deg)}img,video{filter:invert(1) hue-rotate(180deg)}';
document.head.appendChild(style);
