#!/bin/sh
# Makes the board backgrounds of SudokuGridView (src/main/res/drawable/board_1..5.png, one per board style): the nine
# boxes in two alternating tones, in the hues of the settings' src_board1..5. Needs ImageMagick's convert.
# Run from anywhere: sh tools/make-board.sh
set -e
cd "$(dirname "$0")/../src/main/res/drawable"
b=1
for c in "#FBF3E0 #F0E0BC" "#F3E4C8 #E2C99A" "#EEF3F7 #D8E3EC" "#E6EAED #CDD4D9" "#E4E4EA #CACAD6"; do
	convert -size 180x180 xc:"${c% *}" -fill "${c#* }" -draw "rectangle 60,0 119,59" -draw "rectangle 0,60 59,119" \
		-draw "rectangle 120,60 179,119" -draw "rectangle 60,120 119,179" -strip PNG8:board_$b.png
	b=$((b+1))
done
