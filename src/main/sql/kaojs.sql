-- Schema of kaojs.db, the local database that SQLiteAssetHelper copies from the assets' databases/ folder.
-- The build runs this file through sqlite3 into target/assets/databases/kaojs.db.
CREATE TABLE KJS_BOOK (id INTEGER PRIMARY KEY, level TEXT, name TEXT, cover TEXT, image TEXT, price TEXT,
    discount_price TEXT, buytimes INTEGER, book_desc TEXT, rank INTEGER);
CREATE TABLE kjs_course (id INTEGER PRIMARY KEY, level TEXT, name TEXT, cover TEXT, image TEXT, price TEXT,
    discount_price TEXT, buytimes INTEGER, summary TEXT, desc TEXT, teacher TEXT, rank INTEGER, book_id INTEGER);
CREATE TABLE KJS_COURSE_SECTION (id INTEGER PRIMARY KEY, name TEXT, description TEXT, level INTEGER, rank INTEGER,
    course_id INTEGER, parent_id INTEGER, low_url TEXT, mid_url TEXT, high_url TEXT);
CREATE TABLE KJS_FAVORITE (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, typeid INTEGER, type TEXT, favtime INTEGER);
CREATE TABLE KJS_PLAY_HISTORY (id INTEGER PRIMARY KEY AUTOINCREMENT, course_id INTEGER, section_id INTEGER,
    play_time INTEGER, total_time INTEGER, update_time INTEGER);
CREATE TABLE KJS_SHOPCART (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, type TEXT, typeid INTEGER, buycount INTEGER);
CREATE TABLE kjs_region (CODE TEXT PRIMARY KEY, PARENT_CODE TEXT, NAME TEXT, TYPE TEXT);
CREATE TABLE kjs_ (id INTEGER PRIMARY KEY, level INTEGER, name TEXT, pinyin TEXT, examples TEXT, meanings TEXT);
CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, word_id INTEGER, user_id INTEGER);
CREATE TABLE finished (id INTEGER PRIMARY KEY AUTOINCREMENT, word_id INTEGER, user_id INTEGER);
CREATE TABLE errors (id INTEGER PRIMARY KEY AUTOINCREMENT, word_id INTEGER, user_id INTEGER);

INSERT INTO kjs_region (CODE, PARENT_CODE, NAME, TYPE) VALUES
    ('110000', NULL, '北京市', 'p'),
    ('110100', '110000', '北京市市辖区', 'c'),
    ('110101', '110100', '东城区', 'd'),
    ('110108', '110100', '海淀区', 'd'),
    ('440000', NULL, '广东省', 'p'),
    ('440100', '440000', '广州市', 'c'),
    ('440104', '440100', '越秀区', 'd'),
    ('440106', '440100', '天河区', 'd'),
    ('440300', '440000', '深圳市', 'c'),
    ('440304', '440300', '福田区', 'd'),
    ('440305', '440300', '南山区', 'd');
