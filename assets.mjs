// Writes the app's generated assets from the npm packages quran-json (surah list and text) and
// quran-meta (the juz, hizb and eighth table, from its Qalun lists, which share Warsh's numbering).
// Usage: node assets.mjs <out dir>; the build runs it from aapt.sh.
import fs from 'fs';
import path from 'path';
import * as qalun from 'quran-meta/qalun';

const out = process.argv[2];
const chapters = 'node_modules/quran-json/dist/chapters';
// Surah.OPENING: every surah but At-Tawba (9) starts with it at index 0, so index k is verse k.
const OPENING = '\u0628\ufe0e\u0650\ufe0e\u0633\ufe0e\u0652\ufe0e\u0645\ufe0e\u0650\ufe0e \u0627\ufe0e\u0650\ufe0e\u06ec\ufe0e\u0644\ufe0e\u0644\ufe0e\u0651\ufe0e\u064e\ufe0e\u0647\ufe0e\u0650\ufe0e \u0627\ufe0e\u0650\ufe0e\u06ec\ufe0e\u0644\ufe0e\u0631\ufe0e\u0651\ufe0e\u064e\ufe0e\u062d\ufe0e\u0652\ufe0e\u0645\ufe0e\u064e\ufe0e\u0670\ufe0e\u0646\ufe0e\u0650\ufe0e \u0627\ufe0e\u0650\ufe0e\u06ec\ufe0e\u0644\ufe0e\u0631\ufe0e\u0651\ufe0e\u064e\ufe0e\u062d\ufe0e\u0650\ufe0e\u064a\ufe0e\u0645\ufe0e\u0650\ufe0e';
const AT_TAWBA = 9;
const arabicDigits = n => String(n).replace(/\d/g, d => '\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669'[d]);
const write = (file, data) => {
  fs.mkdirSync(path.dirname(path.join(out, file)), { recursive: true });
  fs.writeFileSync(path.join(out, file), JSON.stringify(data));
};

const info = [];
for (let n = 1; n <= 114; n++) {
  const c = JSON.parse(fs.readFileSync(`${chapters}/${n}.json`, 'utf8'));
  const surah = { number: n, title: c.transliteration, title_ar: c.name, verses: String(c.total_verses), revealed: c.type };
  info.push(surah);
  const ayahs = c.verses.map(v => v.text);
  if (n !== AT_TAWBA) ayahs.unshift(OPENING);
  // web/index.html: one span per list index, with data-i for its script and the verse number shown
  const html = ayahs.map((text, i) => {
    const verse = n === AT_TAWBA ? i + 1 : i;
    if (n !== AT_TAWBA && i === 0) return `<span class="ayah opening" data-i="0">${text}</span>`;
    return `<span class="ayah" data-i="${i}">${text}<span class="num"> \ufd3f${arabicDigits(verse)}\ufd3e</span></span>`;
  });
  const file = String(n).padStart(3, '0');
  write(`quran/${file}.json`, { ...surah, ayahs });
  write(`quran/${file}.html.json`, { ...surah, ayahs: html });
}
write('info.json', info);

// HizbEighthList[1 + 8h + k] is the first ayah of eighth k of hizb h; a juz holds two ahzab.
const eighths = qalun.riwayaLists.HizbEighthList;
const place = id => {
  const [surah, ayah] = qalun.findSurahAyahByAyahId(id);
  return { surah: surah - 1, ayah: ayah - 1 };
};
const juz = [];
for (let j = 0; j < 30; j++) {
  const list = [];
  for (let h = 2 * j; h < 2 * j + 2; h++) {
    const first = 1 + 8 * h;
    const thoemoens = [];
    for (let k = 1; k < 8; k++) thoemoens.push(place(eighths[first + k]));
    list.push({ ...place(eighths[first]), thoemoens });
  }
  juz.push({ list });
}
write('juz.json', juz);
