// A stand-in bridge that records the calls of the page script, and a run through what the viewer asks.
window.addEventListener('load', function () {
    var calls = [];
    window.EpubViewer = new Proxy({}, {get: function (target, name) {
        return function () { calls.push([name].concat([].slice.call(arguments))); };
    }});
    var spine = [{idref: 'ch1', href: 'ch1.xhtml', pages: 2}, {idref: 'ch2', href: 'ch2.xhtml', pages: 0}];
    EpubPage.start({mode: 'paginate', idref: 'ch2', spine: spine, target: 'first', theme: 'default', fontSize: 100, curl: false, bookmarks: []});
    EpubPage.start({mode: 'read', idref: 'ch2', spine: spine, target: 'page:2', theme: 'sepia', fontSize: 100, curl: true,
        bookmarks: [{idref: 'ch2', cfi: 'epubcfi(/6/4[ch2]!/4/2/1:0)'}]});
    EpubPage.nextPage();
    EpubPage.open('first');
    EpubPage.prevPage();

    var text = document.body.firstElementChild.firstChild;
    var range = document.createRange();
    range.setStart(text, 4);
    range.setEnd(text, 11);
    window.getSelection().addRange(range);
    EpubPage.reportSelection();
    EpubPage.addHighlight('ch2', 'epubcfi(/6/4[ch2]!/4/2,/1:4,/1:11)', 7, 'yellow');
    window.getSelection().removeAllRanges();
    range = document.createRange();
    range.setStart(document.body.firstElementChild.lastChild, 5);
    range.setEnd(document.body.firstElementChild.lastChild, 9);
    window.getSelection().addRange(range);
    EpubPage.reportSelection();

    EpubPage.open('epubcfi(/6/4[ch2]!/4/20/1:0)');
    var reported = calls.filter(function (call) { return call[0] === 'onPageChanged'; }).pop();
    EpubPage.open('first');
    EpubPage.open(reported[3]);
    EpubPage.setSpinePages([{idref: 'ch1', pages: 7}, {idref: 'ch2', pages: 9}]);
    EpubPage.search('KEYWORD');

    var pre = document.createElement('pre');
    pre.id = 'calls';
    pre.setAttribute('data-highlights', document.querySelectorAll('span.epubhl').length);
    pre.textContent = JSON.stringify(calls);
    document.body.appendChild(pre);
});
