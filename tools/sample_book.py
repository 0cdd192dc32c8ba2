#!/usr/bin/env python3
"""Writes the sample vReader book, src/main/assets/components/SampleBook: its database
(database/sqlite.db, with the tables the reader reads), its rich text files (richtext/) and images
(images/). Run it after changing the book; its output is committed."""
import os, re, shutil, sqlite3, struct, zlib

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
book = os.path.join(root, 'src/main/assets/components/SampleBook')

# type codes of pelsaTra.iface.vReader.DocumentId.DocumentType
DOC, INDEXDOC, IMAGEDOC, CALC, MODULE, IMAGE = 1, 3, 7, 8, 10, 11
def packed(kind, ident): return (kind << 24) | ident

HEART, HYPER, ECGDOC, DRUGS, BMI = packed(DOC, 1), packed(DOC, 2), packed(IMAGEDOC, 3), packed(INDEXDOC, 4), packed(CALC, 5)
ECG_IMAGE = packed(IMAGE, (2 << 6) | 5)      # images/00002/05

documents = [(HEART, 'heart-failure', 'Heart failure'), (HYPER, 'hypertension', 'Hypertension'),
             (ECGDOC, 'ecg', 'ECG strip'), (DRUGS, 'drug-list', 'Drug list'), (BMI, 'bmi', 'BMI calculator')]

sections = {
    HEART: [('Overview', '<p>Heart failure is a <b>chronic</b> condition in which the heart pumps too little blood.</p>'
             '<p>See also <a href="link:%d">hypertension</a>, the <a href="link:%d#Treatment">treatment of hypertension</a>'
             ' and the <a href="#Treatment">treatment below</a>.</p>'
             '<p>Call the clinic: <a href="tel:5550100">555-0100</a>, write to <a href="mailto:clinic@zalnorix.example">the clinic</a>,'
             ' read the <a href="http://qa.services.example/web/welcome.html">clinic page</a> or its'
             ' <a href="http://qa.services.example/web/guide.pdf">patient guide</a>, open the'
             ' <a href="pdav://events.link/calendar">events calendar</a> or the <a href="pdav://weblist.link/links">practice links</a> or watch the <a href="video:http://qa.services.example/web/heart.mp4">video</a>.</p>'
             % (HYPER, HYPER)),
            ('Treatment', '<p>Treatment combines diuretics, beta blockers and lifestyle changes.</p><img src="%d"/>' % ECG_IMAGE)],
    HYPER: [('Overview', '<p>Hypertension is a blood pressure above 140/90 mmHg measured on two occasions.</p>'
             '<p>See the <a href="link:%d">drug list</a> and the <a href="link:%d">BMI calculator</a>.</p>' % (DRUGS, BMI)),
            ('Treatment', '<p>Treatment starts with lifestyle changes; beta blockers are second line.</p>')],
}

def png(path, w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

for sub in ('database', 'richtext', 'images'):
    shutil.rmtree(os.path.join(book, sub), ignore_errors=True)
os.makedirs(os.path.join(book, 'database'))
db = sqlite3.connect(os.path.join(book, 'database/sqlite.db'))
db.executescript('''
CREATE TABLE book (formal_title TEXT, title TEXT NOT NULL, publisher TEXT, version TEXT, about_text TEXT,
  license_text TEXT, disclaimer_text TEXT, missing_document_text TEXT, restricted_document_text TEXT,
  modulelist_image_id INTEGER, homebutton_image_id INTEGER, homebutton_document_id INTEGER);
CREATE TABLE document (document_id INTEGER PRIMARY KEY, docref TEXT, title TEXT);
CREATE TABLE richtext_document_section (document_id INTEGER, section_id INTEGER, title TEXT, min INTEGER,
  max INTEGER, expanded INTEGER, content BLOB);
CREATE TABLE calculator_document_formpage (document_id INTEGER, formpage_id INTEGER, title TEXT, data BLOB);
CREATE TABLE calculator_program (function_id INTEGER, program BLOB);
CREATE TABLE calc_ref (document_id INTEGER, position INTEGER, title TEXT, target_document_id INTEGER, icon_id INTEGER);
CREATE TABLE concordance_wordmap (word TEXT, word_id INTEGER);
CREATE TABLE concordance_docmap (word_id INTEGER, document_id INTEGER);
CREATE TABLE vindex (index_id INTEGER, title TEXT);
CREATE TABLE index_entry (entry_id INTEGER, index_id INTEGER, title TEXT);
CREATE TABLE index_entry_target (entry_id INTEGER, document_id INTEGER);
CREATE TABLE module (module_id INTEGER, name TEXT, image_path TEXT, sort_order INTEGER);
CREATE TABLE module_index (module_id INTEGER, position INTEGER, index_id INTEGER);
CREATE TABLE image_document (document_id INTEGER, image_id INTEGER);
CREATE TABLE index_document_entry (document_id INTEGER, position INTEGER, title TEXT, href TEXT);
CREATE TABLE javascript (script TEXT);
CREATE TABLE css (style TEXT);
''')
db.execute('INSERT INTO book VALUES (?,?,?,?,?,?,?,?,?,?,?,?)',
           ('The Sample Clinical Guide', 'Sample Clinical Guide', 'Zalnorix', '1.0',
            '<p>A small clinical guide that ships with the app.</p>', '<p>For personal use.</p>',
            '<p>Not a substitute for clinical judgement.</p>', 'This document is not in the book.',
            'This document is not in your subscription.', 0, 0, 0))
db.executemany('INSERT INTO document VALUES (?,?,?)', documents)
words = {}
for doc, secs in sections.items():
    for number, (title, html) in enumerate(secs):
        db.execute('INSERT INTO richtext_document_section VALUES (?,?,?,?,?,?,?)', (doc, number, title, 0, 0, 1 if number == 0 else 0, b''))
        folder = os.path.join(book, 'richtext/r%05x/%02x' % (doc >> 5, doc & 0x1f))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, '%03x' % number), 'w', encoding='utf-8') as f:
            f.write('<a name="%s"></a>%s' % (title, html))
        for word in re.findall(r'[a-z]+', re.sub(r'<[^>]*>', ' ', title + ' ' + html).lower()):
            words.setdefault(word, set()).add(doc)
for title in ('ECG strip',):
    for word in title.lower().split():
        words.setdefault(word, set()).add(ECGDOC)
for word_id, word in enumerate(sorted(words), 1):
    db.execute('INSERT INTO concordance_wordmap VALUES (?,?)', (word, word_id))
    db.executemany('INSERT INTO concordance_docmap VALUES (?,?)', [(word_id, d) for d in sorted(words[word])])

db.executemany('INSERT INTO module VALUES (?,?,?,?)', [(1, 'Cardiology', '/images/module-cardiology.png', 1),
                                                      (2, 'Pharmacology', None, 2)])
db.executemany('INSERT INTO module_index VALUES (?,?,?)', [(1, 0, 1), (1, 1, 2), (2, 0, 3)])
db.executemany('INSERT INTO vindex VALUES (?,?)', [(1, 'Topics'), (2, 'Tools'), (3, 'Drugs')])
entries = [(1, 1, 'Heart failure', [HEART]), (2, 1, 'Hypertension', [HYPER]), (3, 1, 'ECG', [ECGDOC]),
           (4, 2, 'BMI calculator', [BMI]), (5, 2, 'Drug list', [DRUGS]), (6, 3, 'Beta blockers', [HEART, HYPER]),
           (7, 3, 'Diuretics', [HEART])]
for entry, index, title, targets in entries:
    db.execute('INSERT INTO index_entry VALUES (?,?,?)', (entry, index, title))
    db.executemany('INSERT INTO index_entry_target VALUES (?,?)', [(entry, t) for t in targets])
db.execute('INSERT INTO image_document VALUES (?,?)', (ECGDOC, ECG_IMAGE))
db.executemany('INSERT INTO index_document_entry VALUES (?,?,?,?)',
               [(DRUGS, 0, 'Beta blockers in heart failure', '%d#Treatment' % HEART),
                (DRUGS, 1, 'Hypertension', '%d' % HYPER)])

# The BMI calculator: one form page (CalculatorDocument's packed layout, little-endian; an input's
# cache string is the key its value is kept under) and the program of its output
# (CalculatorEngine's node layout).
NEWLINE, CACHE = 1, 1 << 10
def control(kind, flags, label, rlabel, data=b''):
    return (struct.pack('<BIBBB', kind, flags, 100, 40, 20) + label.encode() + b'\0' + rlabel.encode() + b'\0' + data)
def formpage(controls):
    offsets, at = [], 2 + 2 * len(controls)
    for c in controls:
        offsets.append(at)
        at += len(c)
    return struct.pack('<H', len(controls)) + b''.join(struct.pack('<H', o) for o in offsets) + b''.join(controls)
page = formpage([
    control(2, NEWLINE | CACHE | (1 << 6), 'Weight', '', b'bmi-weight\0'),             # weightbox in kg
    control(1, NEWLINE | CACHE, 'Height', 'm', b'bmi-height\0'),                        # editbox
    control(0, NEWLINE | CACHE, 'Sex', '', b'bmi-sex\0' + struct.pack('<HHdd', 2, 0, 0.0, 1.0) + b'Female\0Male\0'),
    control(6, NEWLINE, 'Athlete', '', b'\1'),                                          # checkbox
    control(8, NEWLINE, 'BMI', '', struct.pack('<BIH', 2, 1, 5)                          # output of function 1
            + bytes([0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 1, 0, 2, 0, 2, 0, 1, 0, 3, 0]))])
def node(op, children=(), operand=0, text=b''):
    body = b''.join(children) + text
    return struct.pack('<BBHi', op, len(children), 8 + len(body), operand) + body
def const(text): return node(0x81, text=text.encode())
# "BMI " + (weight / coefficient) / height^2 with one decimal + " (" + sex + ")" + athlete note
program = node(0x83, [const('BMI '),
                      node(0x84, [node(0x06, [node(0x06, [node(0x02, operand=0), node(0x02, operand=1)]),
                                              node(0x05, [node(0x02, operand=2), node(0x02, operand=2)])])], operand=1),
                      const(' ('), node(0x82, operand=3), const(')'),
                      node(0x85, [node(0x41, operand=4), const(', athletic build'), const('')])])
db.execute('INSERT INTO calculator_document_formpage VALUES (?,?,?,?)', (BMI, 0, 'BMI', page))
db.execute('INSERT INTO calculator_program VALUES (?,?)', (1, program))
db.execute('INSERT INTO calc_ref VALUES (?,?,?,?,?)', (HEART, 0, 'BMI calculator', BMI, 0))
db.commit()
db.close()

os.makedirs(os.path.join(book, 'images/00002'))
png(os.path.join(book, 'images/00002/05'), 120, 60, (0xe2, 0xef, 0xda))
png(os.path.join(book, 'images/module-cardiology.png'), 40, 40, (0xc0, 0x00, 0x00))
