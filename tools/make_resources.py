#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources (run from anywhere).
Needs Pillow and Debian's fonts-dejavu-core (apt-get install python3-pil fonts-dejavu-core)."""
import math, os, struct
from PIL import Image, ImageDraw, ImageFont

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf'
LANGS = ['en', 'fr', 'it', 'de', 'es']   # WCP2010.languageCodes
N = 400          # strings per language; a negative text id n is read as N + n
CHUNKS = 4       # loadFontStep reads one chunk per step
# text ids whose callers fill in values (SceneNode.formatString: $s = string or string id, $d = number)
MARKERS = {17: '$s', 193: '$s', N - 133: '$s', N - 130: '$d',  # item labels: sound, guide, 108, 103
           180: '$s', 25: '$s', 155: '$s', 170: '$s', 171: '$s', 146: '$s', 172: '$s', 179: '$s',
           97: '$d', 99: '$d', 23: '$d', 24: '$d', N - 83: '$d', N - 5: '$d'}
BALL_COLOURS = [0xffffff, 0xf0c000, 0x1040c0, 0xd01010, 0x602080, 0xf06000, 0x108030, 0x801818, 0x101010, 0xf0c000,
                0x1040c0, 0xd01010, 0x602080, 0xf06000, 0x108030, 0x801818]   # BattleScreen.BALL_COLORS


def out(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def short(v):
    return struct.pack('>h', v)


def png(name, w, h, colour, shape='rect', cells=(1, 1)):
    """One flat colour: a full rectangle, or a disc/band/frame in each cell on transparency."""
    img = Image.new('RGBA', (w, h), (0, 0, 0, 0) if shape != 'rect' else colour)
    d = ImageDraw.Draw(img)
    cw, ch = w // cells[0], h // cells[1]
    for cx in range(cells[0]):
        for cy in range(cells[1]):
            x, y = cx * cw, cy * ch
            if shape == 'disc':
                d.ellipse((x, y, x + cw - 1, y + ch - 1), fill=colour)
            elif shape == 'band':
                d.rectangle((x, y + ch // 3, x + cw - 1, y + ch - 1 - ch // 3), fill=colour)
            elif shape == 'frame':
                d.rectangle((x, y, x + cw - 1, y + ch - 1), outline=colour, width=3)
    img.save(os.path.join(OUT, name.lstrip('/')))


def images():
    grey, white, red, green, blue, yellow = (128, 128, 128, 255), (255, 255, 255, 255), (200, 40, 40, 255), \
        (20, 110, 40, 255), (40, 60, 200, 255), (230, 200, 40, 255)
    # tableoverhead is drawn right-aligned and backsliver left of it. BilliardsScene takes the table's width/length
    # from the image's aspect, less a border of 56/256 of half its height on each side: 156x220 on the 176x220
    # screen gives its default scaleFactor 410 (a 27072 x 43360 table, long axis down) and 8-px balls (2000 / 255).
    sprites = [('helpercueangle', 12, 12, white), ('powerbar', 16, 96, grey), ('helperspot', 8, 8, white),
               ('whiteballmoveicon', 16, 16, white), ('nowhiteicon', 16, 16, red), ('powerbarinside', 16, 96, red),
               ('nominatebarfront', 16, 176, grey), ('nominatebarback', 16, 176, (60, 60, 60, 255)),
               ('background', 240, 320, (30, 30, 30, 255)), ('cueangledown', 24, 24, yellow),
               ('cueangleup', 24, 24, yellow), ('status', 240, 16, grey), ('leftarrow', 8, 12, white),
               ('rightarrow', 8, 12, white), ('locks', 16, 16, yellow), ('targetball', 16, 16, white),
               ('tableoverhead', 156, 220, green), ('nominatebarpot', 16, 16, yellow),
               ('nominatebarhole', 16, 16, (0, 0, 0, 255)), ('nominatebarfront9', 16, 112, grey),
               ('nominatebarback9', 16, 112, (60, 60, 60, 255)), ('framecount', 10, 10, white),
               ('backsliver', 20, 220, (30, 30, 30, 255)), ('wincount', 10, 10, yellow)]
    for name, w, h, c in sprites:
        png(name + '.png', w, h, c)
    png('faceselector.png', 46, 46, yellow, 'frame')                 # frame around a 40 px face
    png('hudballs.png', 10, 160, white, 'disc', (1, 16))             # BallTray: 16 cells of its width
    balls = Image.new('RGBA', (16 * 8, 8), (0, 0, 0, 0))            # 16 square cells, ballSize = height; cell n =
    for n, rgb in enumerate(BALL_COLOURS):                           # sprite n, in BattleScreen.BALL_COLORS' colour
        ImageDraw.Draw(balls).ellipse((n * 8, 0, n * 8 + 7, 7), fill=(rgb >> 16, rgb >> 8 & 255, rgb & 255, 255))
    balls.save(os.path.join(OUT, 'balls.png'))
    png('stripes.png', 15 * 8, 15 * 8, white, 'band', (15, 15))     # 15 x 15 cells of ballSize, over a stripe's colour
    for i in range(11):                                             # faces: square, all one size
        png('face%d.png' % i, 40, 40, (90 + 15 * i, 70, 160 - 10 * i, 255))
        png('face%dsmall.png' % i, 16, 16, (90 + 15 * i, 70, 160 - 10 * i, 255))
    for name in ['select', 'cancel', 'back', 'pause', 'skip']:      # SceneNode.iconPaths
        png(name + '.png', 16, 16, blue)
    png('publishsplash.png', 160, 80, blue)                         # SplashScreen backgrounds
    png('bladelogo.png', 160, 80, red)
    png('splash.png', 240, 200, green)


def font():
    f = ImageFont.truetype(FONT, 11)
    chars = [chr(c) for c in range(33, 127)]                       # every printable ASCII glyph
    widths = [int(math.ceil(f.getlength(c))) + 2 for c in chars]    # +2 for the 1 px outline
    ascent, descent = f.getmetrics()
    img = Image.new('RGBA', (sum(widths), ascent + descent + 2), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    fif = short(0) + short(len(chars)) + short(1) + b'\1'            # one row, "wide" entries
    x = 0
    for c, w in zip(chars, widths):
        d.text((x + 1, 1), c, font=f, fill=(255, 255, 255, 255), stroke_width=1, stroke_fill=(0, 0, 0, 255))
        fif += short(ord(c)) + short(x) + short(0) + short(w)
        x += w
    img.save(os.path.join(OUT, 'font.png'))
    out('font.fif', fif)


def texts():
    out('langs.utf8', short(len(LANGS)) + struct.pack('>H', len(' '.join(LANGS))) + ' '.join(LANGS).encode())
    step = N // CHUNKS
    for code in LANGS:
        data = short(CHUNKS) + b''.join(struct.pack('>ii', i * step, N if i == CHUNKS - 1 else (i + 1) * step)
                                        for i in range(CHUNKS)) + short(N)
        for i in range(N):
            s = ('%s %d %s' % (code.upper(), i, MARKERS[i]) if i in MARKERS else '%s %d' % (code.upper(), i)).encode()
            data += short(len(s)) + s
        out(code + '.utf8', data)


def misc():
    # BladeAimScreen reads cell (col + 3 + (row + 3) * 7 + layer * 49) * 4 for offsets col, row = offset / 256.
    # Each cell gives back its own offsets and layer, so the shot gets what the aim preview
    # (BilliardsScene: initFromAngle(power, angle, spinX, spinY, spinSpeed)) uses.
    grid = []
    for layer in range(7):
        for row in range(-3, 4):
            for col in range(-3, 4):
                grid += [col * 256, row * 256, layer, 0]
    sin = [round(256 * math.sin(i * math.pi / 2048)) for i in range(1024)]
    asin = [round(math.asin(r / 256) * 2048 / math.pi) for r in range(257)]
    sqrt16 = [int(16 * math.sqrt(i)) for i in range(256)]
    data = struct.pack('>i', 0)
    for table in (grid, sin, asin, sqrt16):
        data += short(len(table)) + b''.join(short(v) for v in table)
    out('misc.bin', data)


def sounds():
    # a format 0 MIDI file with one empty track that ends after a quarter second
    track = b'\0\xff\x51\x03\x07\xa1\x20' + b'\x30\xff\x2f\0'
    mid = b'MThd' + struct.pack('>ihhh', 6, 0, 1, 96) + b'MTrk' + struct.pack('>i', len(track)) + track
    for name in ['music', 'ballsoft', 'ballmedium', 'ballhard', 'ballslow', 'potsoft', 'potmedium', 'pothard',
                 'potslow', 'cuesoft', 'cuemedium', 'cuehard', 'cueslow', 'cushsoft', 'cushmedium', 'cushhard',
                 'cushslow', 'crowdgoodshot', 'crowdframewon', 'crowdmatchwon', 'crowdoops', 'crowdoops2',
                 'crowdooh', 'standingovation']:       # SceneNode.soundNames; .mid is tried first
        out(name + '.mid', mid)


os.makedirs(OUT, exist_ok=True)
images(); font(); texts(); misc(); sounds()
