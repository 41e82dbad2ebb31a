#!/bin/sh
# Makes the placeholder art (src/main/res/drawable/*.png: one solid shape each, with a word where one is needed),
# the sound effects (src/main/res/raw/*.wav: one short tone each) and the two fonts (src/main/assets/*.ttf: copies of
# Debian's DejaVu fonts). Needs ImageMagick's convert and python3. Run from anywhere: sh tools/make-placeholders.sh
set -e
cd "$(dirname "$0")/../src/main"
mkdir -p res/drawable res/raw assets
D=/usr/share/fonts/truetype/dejavu
cp $D/DejaVuSerif.ttf assets/Chantelli_Antiqua.ttf
cp $D/DejaVuSans.ttf assets/Roboto-Medium.ttf

# img NAME WIDTH HEIGHT SHAPE(rect|round|circle) FILL TEXTCOLOUR [TEXT]
img() {
	w=$2 h=$3
	case $4 in
	rect) d="rectangle 0,0 $((w-1)),$((h-1))" ;;
	round) d="roundrectangle 0,0 $((w-1)),$((h-1)) $((h/5)),$((h/5))" ;;
	circle) d="circle $((w/2)),$((h/2)) $((w/2)),1" ;;
	esac
	if [ -n "$7" ]; then
		convert -size ${w}x$h xc:none -fill "$5" -draw "$d" \( -size $((w*3/4))x$((h*3/4)) -background none \
			-fill "$6" -font $D/DejaVuSans-Bold.ttf -gravity center caption:"$7" \) -gravity center -composite \
			-strip PNG8:res/drawable/$1.png
	else
		convert -size ${w}x$h xc:none -fill "$5" -draw "$d" -strip PNG8:res/drawable/$1.png
	fi
}

# ninepatch NAME WIDTH HEIGHT FILL: a rounded rectangle that stretches in its middle and pads its content by its corners
ninepatch() {
	w=$2 h=$3 r=$(($3/4))
	convert -size ${w}x$h xc:none -fill "$4" -draw "roundrectangle 0,0 $((w-1)),$((h-1)) $r,$r" -bordercolor none \
		-border 1 -fill black -draw "line $((r+1)),0 $((w-r)),0" -draw "line 0,$((r+1)) 0,$((h-r))" \
		-draw "line $((r+1)),$((h+1)) $((w-r)),$((h+1))" -draw "line $((w+1)),$((r+1)) $((w+1)),$((h-r))" \
		-strip PNG32:res/drawable/$1.9.png
}

# Number sets 1-4 (pieces): dark colour for the digits and popups, light colour for the buttons.
set -- "#222222 #E6E6E6" "#1A4F9C #D6E4F5" "#A01818 #F5D6D6" "#1E6B30 #D6EFDC"
s=1
for c in "$@"; do
	dark=${c% *} light=${c#* }
	img src_piece$s 96 96 round "$light" "$dark" "Set $s"
	for n in 1 2 3 4 5 6 7 8 9; do
		img list${s}_$n 64 64 round "$light" "$dark" $n
		img popup${s}_$n 96 96 circle "$dark" white $n
	done
	s=$((s+1))
done
b=1
for c in "#F5E6C8 #3B2A14" "#C9A46B #3B2A14" "#DDE6EE #22313F" "#5B6770 white" "#2E2E3A white"; do
	img src_board$b 96 96 round "${c% *}" "${c#* }" "Board $b"
	b=$((b+1))
done
img src_notesoff 64 64 round "#9E9E9E" white "Notes off"
img src_noteson 64 64 round "#2E7D32" white "Notes on"
img src_autonotes 64 64 round "#1565C0" white "Auto notes"
img btn_undo 64 64 round "#6D4C41" white "Undo"
img btn_clear 64 64 round "#C62828" white "Clear"
img arrow_prev 48 48 circle "#455A64" white "<"
img arrow_next 48 48 circle "#455A64" white ">"
img arrow_rewind 48 48 circle "#263238" white "<<"
img arrow_forward 48 48 circle "#263238" white ">>"
l=1
for c in "#2E7D32" "#558B2F" "#F57F17" "#E65100" "#B71C1C"; do
	img level$l 48 48 circle "$c" white $l
	l=$((l+1))
done
img new_record 160 40 round "#FFC107" black "New record!"
img tick 32 32 circle "#2E7D32" white "✓"
img close 40 40 circle "#C62828" white "X"
img icon_overlay_new 64 32 round "#E53935" white "NEW"
img icon_overlay_new_version 64 32 round "#1E88E5" white "Update"
ninepatch dialog_permissions 48 48 "#F3E5C0"
ninepatch privacy_ads 48 24 "#CFD8DC"

# Games: resource name, game name, colour. House ads (and their "_a" twins), cross-promotion icons, promo icons.
while IFS='|' read -r key name colour ads icons; do
	for a in $ads; do
		for size in 320x50 728x90 320x480 480x320; do
			img house_ad_${size}_$a ${size%x*} ${size#*x} rect "$colour" white "$name"
		done
	done
	for i in $icons; do
		case $i in *_384) img $i 128 128 round "$colour" white "$name" ;; *) img $i 96 96 round "$colour" white "$name" ;; esac
	done
done <<EOF
backgammon|Backgammon|#8B4513|backgammon backgammon_a|backgammon_384 backgammon
checkers|Checkers|#B22222|checkers checkers_a|checkers_384 checkers
chess|Chess|#2F4F4F|chess chess_a|chess_384 chess
euchre|Euchre|#6A5ACD|euchre euchre_a|euchre_384 euchre
fial|Four in a Line|#1E70C0|fial fial_a|fourinaline_384 fourinaline
ginrummy|Gin Rummy|#228B22|ginrummy ginrummy_a|ginrummy_384 ginrummy
go|Go|#556B2F|go go_a|go_384 go
gomoku|Gomoku|#8B008B|gomoku|gomoku_384 gomoku
hearts|Hearts|#C71585|hearts hearts_a|hearts_384 hearts
moveit|Move it!|#D2691E|moveit moveit_a|moveit_384 moveit
reversi|Reversi|#006400|reversi reversi_a|reversi_384 reversi
solitaire|Solitaire|#008080||solitaire_384 solitaire
spades|Spades|#000080|spades spades_a|spades_384 spades
stickyblocks|Sticky Blocks|#9A7209|stickyblocks|stickyblocks_384 stickyblocks
sudoku|Sudoku|#4682B4|sudoku sudoku_a|sudoku_384 sudoku
xox|Tic Tac Toe|#A0522D|xox|xox_384 tictactoe
allgames|All Games|#444444||allgames allgames2 allgames3
EOF

# Sounds: 16-bit mono PCM, one pitch each, faded in and out.
python3 - <<'EOF'
import math, struct, wave
for name, hz, secs in (("select", 880, .1), ("piecedrop", 440, .12), ("in", 660, .2), ("out", 330, .2),
		("left", 550, .15), ("complete", 1047, .3)):
	rate = 22050
	n = int(rate * secs)
	f = wave.open("res/raw/%s.wav" % name, "wb")
	f.setnchannels(1)
	f.setsampwidth(2)
	f.setframerate(rate)
	f.writeframes(b"".join(struct.pack("<h", int(12000 * min(1, i / 200, (n - i) / 200) * math.sin(2 * math.pi * hz * i / rate))) for i in range(n)))
	f.close()
EOF
