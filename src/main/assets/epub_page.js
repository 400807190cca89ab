/*
 * The page script of BaseEpubWebView. It lays the spine item out in pages (CSS columns of the
 * view's size), tells the viewer about pages, positions (EPUB CFIs), selections, highlights and
 * search results through the bridge window.EpubViewer, and does what the viewer asks through
 * window.EpubPage.
 */
(function () {
    'use strict';

    var PAD = 20;
    var THEMES = {
        'default': ['#ffffff', '#000000'],
        'sepia': ['#f4ecd8', '#5b4636'],
        'night': ['#111111', '#dddddd']
    };
    var config = null;
    var spineIndex = 0;
    var page = 0;
    var pageCount = 1;
    var pageWidth = 0;
    var style = null;
    var highlights = {};
    var hadSelection = false;

    function bridge(name) {
        var viewer = window.EpubViewer;
        if (viewer && viewer[name]) {
            viewer[name].apply(viewer, Array.prototype.slice.call(arguments, 1));
        }
    }

    // ---- layout --------------------------------------------------------------------------

    function layout() {
        var colors = THEMES[config.theme] || THEMES['default'];
        var height = window.innerHeight;
        pageWidth = window.innerWidth;
        if (!style) {
            style = document.createElement('style');
            document.getElementsByTagName('head')[0].appendChild(style);
        }
        style.textContent = 'html{overflow:hidden;margin:0;padding:0;height:' + height + 'px;font-size:' + config.fontSize + '%;'
            + 'background:' + colors[0] + ';color:' + colors[1] + '}'
            + 'body{margin:0;padding:' + PAD + 'px;box-sizing:border-box;height:' + height + 'px;'
            + 'column-width:' + (pageWidth - 2 * PAD) + 'px;column-gap:' + (2 * PAD) + 'px;column-fill:auto}'
            + 'img,svg,video{max-width:100%;max-height:' + (height - 2 * PAD) + 'px}'
            + '.epubhl{cursor:pointer}';
        pageCount = Math.max(1, Math.round(document.documentElement.scrollWidth / pageWidth));
    }

    function showPage(index, toPrev) {
        page = Math.max(0, Math.min(index, pageCount - 1));
        window.scrollTo(page * pageWidth, 0);
        if (config.curl && toPrev !== undefined) {
            bridge('onPageCurl', toPrev);
            setTimeout(function () { bridge('onPageCurlEnd', toPrev); }, 300);
        }
        reportPage();
    }

    function firstPage() {
        var before = 0;
        for (var i = 0; i < spineIndex; i++) {
            before += config.spine[i].pages || 0;
        }
        return before;
    }

    function reportPage() {
        var position = pagePosition();
        var cfi = position ? positionCfi(position.node, position.offset) : spineCfi() + '/4)';
        var text = position ? position.node.textContent.substring(position.offset, position.offset + 100) : '';
        bridge('onPageChanged', firstPage() + page + 1, config.idref, cfi, text.replace(/\s+/g, ' ').trim());
        bridge('onPrevPageAvailable', page > 0 || spineIndex > 0);
        bridge('onNextPageAvailable', page < pageCount - 1 || spineIndex < config.spine.length - 1);
        var bookmarked = false;
        config.bookmarks.forEach(function (bookmark) {
            if (bookmark.idref === config.idref) {
                var p = resolve(bookmark.cfi);
                bookmarked = bookmarked || (p !== null && pageOf(p.node, p.offset) === page);
            }
        });
        bridge('onBookmarkChecked', bookmarked);
    }

    /** the page a position stands on */
    function pageOf(node, offset) {
        var range = document.createRange();
        var rect;
        if (node.nodeType === 3) {
            range.setStart(node, Math.min(offset, node.length));
            range.setEnd(node, Math.min(offset + 1, node.length));
            rect = range.getClientRects()[0] || range.getBoundingClientRect();
        } else {
            rect = node.getBoundingClientRect();
        }
        return Math.max(0, Math.min(pageCount - 1, Math.floor((rect.left + window.pageXOffset) / pageWidth)));
    }

    /** the first character shown on the current page */
    function pagePosition() {
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var range = document.createRange();
        for (var node = walker.nextNode(); node; node = walker.nextNode()) {
            if (!node.textContent.trim()) {
                continue;
            }
            range.selectNodeContents(node);
            var rects = range.getClientRects();
            var last = rects[rects.length - 1];
            if (!last || last.right <= 0) {
                continue;
            }
            for (var i = 0; i < node.length; i++) {
                range.setStart(node, i);
                range.setEnd(node, i + 1);
                var rect = range.getClientRects()[0];
                if (rect && rect.left >= 0 && rect.left < pageWidth && node.textContent.charAt(i).trim()) {
                    return {node: node, offset: i};
                }
            }
        }
        return null;
    }

    // ---- EPUB CFIs -----------------------------------------------------------------------
    // Highlight spans are left out: their text counts as part of the text around them.

    function isHighlight(node) {
        return node.nodeType === 1 && node.className === 'epubhl';
    }

    /** the children of an element without highlight spans: elements and runs of text */
    function children(element) {
        var items = [];
        (function collect(parent) {
            for (var node = parent.firstChild; node; node = node.nextSibling) {
                if (isHighlight(node)) {
                    collect(node);
                } else if (node.nodeType === 1) {
                    items.push({element: node});
                } else if (node.nodeType === 3) {
                    var last = items[items.length - 1];
                    if (last && last.texts) {
                        last.texts.push(node);
                    } else {
                        items.push({texts: [node]});
                    }
                }
            }
        })(element);
        return items;
    }

    function logicalParent(node) {
        var parent = node.parentNode;
        while (isHighlight(parent)) {
            parent = parent.parentNode;
        }
        return parent;
    }

    function spineCfi() {
        return 'epubcfi(/6/' + (2 * (spineIndex + 1)) + '[' + config.idref + ']!';
    }

    /** the path of a position below the root element, as /4/2/1:10 */
    function path(node, offset) {
        var steps = '';
        var element = node.nodeType === 3 ? logicalParent(node) : node;
        if (node.nodeType === 3) {
            var elements = 0;
            var items = children(element);
            for (var i = 0; i < items.length; i++) {
                if (items[i].element) {
                    elements++;
                } else if (items[i].texts.indexOf(node) >= 0) {
                    for (var j = 0; items[i].texts[j] !== node; j++) {
                        offset += items[i].texts[j].length;
                    }
                    steps = '/' + (2 * elements + 1) + ':' + offset;
                    break;
                }
            }
        }
        while (element !== document.documentElement) {
            var parent = logicalParent(element);
            var index = 0;
            children(parent).forEach(function (item) {
                if (item.element) {
                    index++;
                    if (item.element === element) {
                        steps = '/' + (2 * index) + steps;
                    }
                }
            });
            element = parent;
        }
        return steps;
    }

    function positionCfi(node, offset) {
        return spineCfi() + path(node, offset) + ')';
    }

    /** a position of a CFI of this spine item, or null */
    function resolve(cfi) {
        var match = /^epubcfi\(([^!]*)!(.*)\)$/.exec(cfi);
        if (!match) {
            return null;
        }
        var local = match[2].split(',');
        return walk(local[0] + (local.length > 1 ? local[1] : ''));
    }

    function walk(steps) {
        var element = document.documentElement;
        var parts = steps.split('/').slice(1);
        for (var i = 0; i < parts.length; i++) {
            var step = parseInt(parts[i], 10);
            var offset = parts[i].indexOf(':') >= 0 ? parseInt(parts[i].split(':')[1], 10) : 0;
            var items = children(element);
            var elements = 0;
            var found = null;
            for (var k = 0; k < items.length && !found; k++) {
                if (items[k].element) {
                    elements++;
                    if (step === 2 * elements) {
                        found = items[k];
                    }
                } else if (step === 2 * elements + 1) {
                    found = items[k];
                }
            }
            if (!found) {
                return null;
            }
            if (found.element) {
                element = found.element;
            } else {
                for (var t = 0; t < found.texts.length; t++) {
                    if (offset <= found.texts[t].length || t === found.texts.length - 1) {
                        return {node: found.texts[t], offset: Math.min(offset, found.texts[t].length)};
                    }
                    offset -= found.texts[t].length;
                }
            }
        }
        return {node: element, offset: 0};
    }

    /** the DOM range of a range CFI (parent,start,end) */
    function resolveRange(cfi) {
        var match = /^epubcfi\(([^!]*)!(.*)\)$/.exec(cfi);
        var local = match ? match[2].split(',') : [];
        if (local.length !== 3) {
            return null;
        }
        var start = walk(local[0] + local[1]);
        var end = walk(local[0] + local[2]);
        if (!start || !end) {
            return null;
        }
        var range = document.createRange();
        range.setStart(start.node, start.offset);
        range.setEnd(end.node, end.offset);
        return range;
    }

    // ---- highlights ----------------------------------------------------------------------

    function draw(id, range, color) {
        var nodes = [];
        var walker = document.createTreeWalker(range.commonAncestorContainer.nodeType === 3
            ? range.commonAncestorContainer.parentNode : range.commonAncestorContainer, NodeFilter.SHOW_TEXT, null, false);
        for (var node = walker.nextNode(); node; node = walker.nextNode()) {
            if (range.intersectsNode(node)) {
                nodes.push(node);
            }
        }
        nodes.forEach(function (node) {
            var start = node === range.startContainer ? range.startOffset : 0;
            var end = node === range.endContainer ? range.endOffset : node.length;
            if (start >= end) {
                return;
            }
            var text = node;
            if (end < text.length) {
                text.splitText(end);
            }
            if (start > 0) {
                text = text.splitText(start);
            }
            var span = document.createElement('span');
            span.className = 'epubhl';
            span.setAttribute('data-id', id);
            span.style.backgroundColor = color;
            span.addEventListener('click', function (event) {
                event.stopPropagation();
                bridge('onHighlightClicked', id);
            });
            text.parentNode.insertBefore(span, text);
            span.appendChild(text);
        });
    }

    function erase(id) {
        var spans = document.querySelectorAll('span.epubhl[data-id="' + id + '"]');
        for (var i = 0; i < spans.length; i++) {
            var span = spans[i];
            var parent = span.parentNode;
            while (span.firstChild) {
                parent.insertBefore(span.firstChild, span);
            }
            parent.removeChild(span);
            parent.normalize();
        }
    }

    document.addEventListener('selectionchange', function () {
        var selection = window.getSelection();
        if (selection.isCollapsed && hadSelection) {
            bridge('onSelectionCleared');
        }
        hadSelection = !selection.isCollapsed;
    });

    // ---- search --------------------------------------------------------------------------

    function searchDocument(doc, index, keyword) {
        var results = [];
        var lower = keyword.toLowerCase();
        var walker = doc.createTreeWalker(doc.body, NodeFilter.SHOW_TEXT, null, false);
        for (var node = walker.nextNode(); node; node = walker.nextNode()) {
            var text = node.textContent;
            for (var at = text.toLowerCase().indexOf(lower); at >= 0; at = text.toLowerCase().indexOf(lower, at + 1)) {
                var from = Math.max(0, at - 100);
                results.push({
                    cfi: 'epubcfi(/6/' + (2 * (index + 1)) + '[' + config.spine[index].idref + ']!' + searchPath(doc, node, at) + ')',
                    offset: at - from,
                    surroundingText: text.substring(from, at + keyword.length + 100)
                });
            }
        }
        return results;
    }

    function searchPath(doc, node, offset) {
        if (doc === document) {
            return path(node, offset);
        }
        var steps = '';
        var elements = 0;
        for (var sibling = node.parentNode.firstChild; sibling !== node; sibling = sibling.nextSibling) {
            if (sibling.nodeType === 1) {
                elements++;
            }
        }
        steps = '/' + (2 * elements + 1) + ':' + offset;
        for (var element = node.parentNode; element !== doc.documentElement; element = element.parentNode) {
            var index = 0;
            for (var s = element.parentNode.firstElementChild; s; s = s.nextElementSibling) {
                index++;
                if (s === element) {
                    break;
                }
            }
            steps = '/' + (2 * index) + steps;
        }
        return steps;
    }

    // ---- what the viewer asks ------------------------------------------------------------

    window.EpubPage = {
        start: function (startConfig) {
            config = startConfig;
            for (var i = 0; i < config.spine.length; i++) {
                if (config.spine[i].idref === config.idref) {
                    spineIndex = i;
                }
            }
            layout();
            if (config.mode === 'paginate') {
                if (spineIndex < config.spine.length - 1) {
                    bridge('onSpinePaginated', config.idref, pageCount);
                } else {
                    var items = [];
                    var total = 0;
                    config.spine.forEach(function (item, k) {
                        var pages = k === spineIndex ? pageCount : (item.pages || 1);
                        items.push({idref: item.idref, pages: pages});
                        total += pages;
                    });
                    bridge('onPaginationDone', total, JSON.stringify(items));
                }
                return;
            }
            bridge('onSpineLoaded', config.idref);
            this.open(config.target);
        },

        setStyle: function (theme, fontSize, curl) {
            var position = pagePosition();
            config.theme = theme;
            config.fontSize = fontSize;
            config.curl = curl;
            layout();
            showPage(position ? pageOf(position.node, position.offset) : 0);
        },

        /** the page counts of a new pagination, [{idref, pages}, ...] in spine order */
        setSpinePages: function (items) {
            items.forEach(function (item, k) {
                config.spine[k].pages = item.pages;
            });
            reportPage();
        },

        setBookmarks: function (bookmarks) {
            config.bookmarks = bookmarks;
            reportPage();
        },

        /** "first", "last", "page:N", "#id" or a CFI */
        open: function (target) {
            if (target === 'last') {
                showPage(pageCount - 1);
            } else if (/^page:/.test(target)) {
                showPage(parseInt(target.substring(5), 10) - 1);
            } else if (/^#/.test(target) && document.getElementById(target.substring(1))) {
                showPage(pageOf(document.getElementById(target.substring(1)), 0));
            } else if (/^epubcfi\(/.test(target) && resolve(target)) {
                var position = resolve(target);
                showPage(pageOf(position.node, position.offset));
            } else {
                showPage(0);
            }
        },

        prevPage: function () {
            if (page > 0) {
                showPage(page - 1, true);
            } else if (spineIndex > 0) {
                bridge('onPrepareSpine', config.spine[spineIndex - 1].idref);
            }
        },

        nextPage: function () {
            if (page < pageCount - 1) {
                showPage(page + 1, false);
            } else if (spineIndex < config.spine.length - 1) {
                bridge('onPrepareSpine', config.spine[spineIndex + 1].idref);
            }
        },

        addHighlight: function (idref, cfi, id, color) {
            highlights[id] = {idref: idref, cfi: cfi, color: color};
            var range = idref === config.idref ? resolveRange(cfi) : null;
            if (range) {
                draw(id, range, color);
            }
        },

        removeHighlight: function (id) {
            delete highlights[id];
            erase(id);
        },

        /** the selection's text, idref and range CFI go to onTextSelected */
        reportSelection: function () {
            var selection = window.getSelection();
            if (selection.isCollapsed || selection.rangeCount === 0) {
                return;
            }
            var range = selection.getRangeAt(0);
            var start = textPosition(range.startContainer, range.startOffset);
            var end = textPosition(range.endContainer, range.endOffset);
            var cfi = spineCfi() + ',' + path(start.node, start.offset) + ',' + path(end.node, end.offset) + ')';
            bridge('onTextSelected', selection.toString(), config.idref, cfi);
        },

        /** every spine item is read from the book folder and searched; the results of each go to onSearchResult */
        search: function (keyword) {
            var base = location.href.substring(0, location.href.length - config.spine[spineIndex].href.length);
            for (var i = 0; i < config.spine.length; i++) {
                var doc = document;
                if (i !== spineIndex) {
                    var request = new XMLHttpRequest();
                    request.open('GET', base + config.spine[i].href, false);
                    request.send(null);
                    doc = new DOMParser().parseFromString(request.responseText, 'application/xhtml+xml');
                }
                bridge('onSearchResult', JSON.stringify({
                    keyword: keyword, idref: config.spine[i].idref, result: searchDocument(doc, i, keyword)
                }));
            }
            bridge('onSearchComplete');
        }
    };

    /** a position in a text node for a range boundary that may stand in an element */
    function textPosition(node, offset) {
        if (node.nodeType === 3) {
            return {node: node, offset: offset};
        }
        var walker = document.createTreeWalker(node.childNodes[offset] || node, NodeFilter.SHOW_TEXT, null, false);
        var text = walker.nextNode();
        return text ? {node: text, offset: 0} : {node: node, offset: 0};
    }
})();
