/*
 * Static helpers that set up, size, tune, draw and free filters, treating a filter of type 2 as a
 * combination whose chain entries and sub-filters line up by index. Each chain entry is a map
 * whose "i" list names its input textures and whose "o" string names its output, and the name "d"
 * starts out as the incoming texture. drawFilterChain draws the root filter into a texture, then
 * each enabled filter in list order, with the last one drawn to the screen. adjustTextureCoords
 * refills the shared vertex and texture buffers so an image fits or fills a view.
 */
package com.evrovo.xcamera.xfilter;

import com.evrovo.xcamera.xfilter.bean.Filter;
import com.evrovo.xcamera.xfilter.util.TextureCoords;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterChainHelper {
	public static void initFilter(Filter filter) {
		if (filter != null) {
			// Each sub-filter gets the length of its entry's "i" list, e.g. 2 for [d, a]: the
			// drawn texture plus one extra input.
			if (filter.getType() == 2) {
				for (int i = 0; i < filter.getChain().size(); i++) {
					Map<String, Object> mapFilterChain = filter.getChain().get(i);
					Filter cf = filter.getSubFilters().get(i);
					FilterHelper.init(
							cf,
							((List<String>) mapFilterChain.get("i"))
									.size());

					FilterHelper.initFramebuffer(cf);
				}
			} else {
				// A plain filter is initialised with a single input.
				FilterHelper.init(filter, 1);
				FilterHelper.initFramebuffer(filter);
			}
		}
	}

	public static void destroyFilter(Filter filter) {
		if (filter != null) {
			if (filter.getType() == 2) {
				for (Filter cf : filter.getSubFilters()) {
					FilterHelper.destroy(cf);
				}
			} else {
				FilterHelper.destroy(filter);
			}
		}
	}

	public static void setFilterEnabled(Filter filter, boolean enabled) {
		filter.setEnabled(enabled);
	}

	/**
	 * For a combination only the sub-filters are notified, not the combination itself.
	 */
	public static void updateFilterSize(Filter f) {
		if (f.getType() == 2) {
			for (Filter cf : f.getSubFilters()) {
				FilterHelper.notifySizeSet(1, cf);
			}
		} else {
			FilterHelper.notifySizeSet(1, f);
		}
	}

	public static void setFilterFloat(Filter filter, final String name, Float value) {
		// A name without exactly one "##", or whose first part matches no sub-filter, changes
		// nothing.
		if (filter.getType() == 2) {
//			AB组合filter，更新子子filter
//			A##width
			String[] fs = name.split("##");
			if (fs.length == 2) {
				for (Filter cf : filter.getSubFilters()) {
					if (fs[0].equals(cf.getName())) {
						FilterHelper.setFloat(cf, fs[1], value);
						break;
					}
				}
			}
		} else {
			FilterHelper.setFloat(filter, name, value);
		}
	}

	public static int drawFilterToTexture(
			Filter filter,
			int textureId,
			FloatBuffer vertexBuffer,
			FloatBuffer textureBuffer) {
		int drawnTextureId;
		if (filter.getType() == 2) {
			// Every name in an "i" list must be "d" or an earlier entry's "o"; a missing name
			// makes the lookup null, and unboxing it fails.
			Map<String, Integer> textureMap = new HashMap<>();
			textureMap.put("d", textureId);

			for (int i = 0; i < filter.getChain().size(); i++) {
				Map<String, Object> mapFilterChain = filter.getChain().get(i);
				Filter cf = filter.getSubFilters().get(i);
				//init inputs
				List<String> inputs = (List<String>) mapFilterChain.get("i");
				// The first input is the texture drawn through the sub-filter; the rest are bound
				// as extra inputs numbered from 0.
				int firstTextureId = textureMap.get(inputs.get(0));

				for (int j = 1; j < inputs.size(); j++) {
					FilterHelper.setInputTexture(cf, j - 1, textureMap.get(inputs.get(j)));
				}

				int cfTextureId =
						FilterHelper.onDrawToTexture(
								cf,
								firstTextureId,
								vertexBuffer,
								textureBuffer);

				// An output may overwrite an earlier name, including "d".
				textureMap.put((String) mapFilterChain.get("o"),
						cfTextureId);
			}

			// The result is whatever "d" holds last. Example: chain [{i:[d], o:a}, {i:[d, a],
			// o:d}] draws d into a, then draws d with a as extra input 0 and stores that under d,
			// which is returned; if no entry writes "d", the input texture comes back.
			drawnTextureId = textureMap.get("d");
		} else {
			drawnTextureId =
					FilterHelper.onDrawToTexture(
							filter,
							textureId,
							vertexBuffer,
							textureBuffer);
		}

		return drawnTextureId;
	}

	public static void drawFilterToScreen(
			Filter filter,
			int textureId,
			FloatBuffer vertexBuffer,
			FloatBuffer textureBuffer) {
		if (filter.getType() == 2) {
			Map<String, Integer> textureMap = new HashMap<>();
			textureMap.put("d", textureId);

			for (int i = 0; i < filter.getChain().size(); i++) {
				// Same naming as drawFilterToTexture, but the last entry draws to the screen and
				// its "o" is never stored.
				boolean isLastFilter = i == filter.getChain().size() - 1;
				Map<String, Object> mapFilterChain = filter.getChain().get(i);
				Filter cf = filter.getSubFilters().get(i);
				//init inputs
				List<String> inputs = (List<String>) mapFilterChain.get("i");
				int firstTextureId = textureMap.get(inputs.get(0));

				for (int j = 1; j < inputs.size(); j++) {
					FilterHelper.setInputTexture(cf, j - 1, textureMap.get(inputs.get(j)));
				}

				if (!isLastFilter) {
					int cfTextureId =
							FilterHelper.onDrawToTexture(
									cf,
									firstTextureId,
									vertexBuffer,
									textureBuffer);

					textureMap.put((String) mapFilterChain.get("o"),
							cfTextureId);
				} else {
					FilterHelper.onDrawFrame(cf, firstTextureId, vertexBuffer, textureBuffer);
				}
			}
		} else {
			FilterHelper.onDrawFrame(filter, textureId, vertexBuffer, textureBuffer);
		}
	}

	public static void drawFilterChain(
			Filter rootFilter,
			List<Filter> filters,
			int textureId,
			FloatBuffer vertexBuffer,
			FloatBuffer textureBuffer,
			FloatBuffer flippedTextureBuffer) {
		// Disabled filters are skipped; the list passed in is left as it is.
		List<Filter> filtersValid = new ArrayList<>();
		for (Filter filter: filters) {
			if (filter.isEnabled()) {
				filtersValid.add(filter);
			}
		}

		// With nothing enabled, the root filter draws straight to the screen with the unflipped
		// coordinates.
		if (filtersValid.isEmpty()) {
			//just use default filter, don't need sys 0
			FilterHelper.onDrawFrame(rootFilter, textureId, vertexBuffer, textureBuffer);
			return;
		}

		// The root output always goes to a texture first; every later pass samples an offscreen
		// texture and uses flippedTextureBuffer.
		int cfTextureId = FilterHelper.onDrawToTexture(rootFilter, textureId, vertexBuffer, textureBuffer);
		for (int i = 0; i < filtersValid.size(); i++) {
			boolean isLastFilter = i == filtersValid.size() - 1;
			Filter cf = filtersValid.get(i);

			// Each enabled filter but the last feeds its texture to the next one; the last draws
			// to the screen.
			if (!isLastFilter) {
				cfTextureId = drawFilterToTexture(cf, cfTextureId, vertexBuffer,
						flippedTextureBuffer);
			} else {
				System.currentTimeMillis();
				drawFilterToScreen(cf, cfTextureId, vertexBuffer, flippedTextureBuffer);
			}
		}
	}

	/**
	 * scaleType 0 shrinks the quad so the image fits, 1 crops texture coordinates so it fills, 2
	 * keeps both at full size.
	 */
	public static void adjustTextureCoords(
			int textureCoordsRotate, boolean flipH, boolean flipV,

			int imageWidth, int imageHeight, int viewWidth, int viewHeight ,
			FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int scaleType) {
		float[] textureCords = TextureCoords.getTextureCoords(textureCoordsRotate, flipH, flipV);
		float[] squareVertices = TextureCoords.VERTEX_COORDS;

		float ratioWidth = imageWidth / (float) viewWidth;
		float ratioHeight = imageHeight / (float) viewHeight;

		// The view size is scaled by the larger image/view ratio, so the scaled view covers the
		// image and both new ratios are at least 1, up to rounding. Example: a 1000x500 image in a
		// 500x500 view gives ratios 2 and 1, max 2, scaled size 1000x1000, ratioWidthNew 1 and
		// ratioHeightNew 2.
		float ratioMax = Math.max(ratioWidth, ratioHeight);
		int imageWidthNew = Math.round(viewWidth * ratioMax);
		int imageHeightNew = Math.round(viewHeight * ratioMax);

		float ratioWidthNew = imageWidthNew / (float) imageWidth;
		float ratioHeightNew = imageHeightNew / (float) imageHeight;

		// Even-indexed vertex values are divided by ratioHeightNew and odd ones by ratioWidthNew;
		// in the example above the even values halve and the odd ones stay the same.
		if (scaleType == 0) {
			// 缩放顶点坐标
			squareVertices = new float[]{
					TextureCoords.VERTEX_COORDS[0] / ratioHeightNew,
					TextureCoords.VERTEX_COORDS[1] / ratioWidthNew,

					TextureCoords.VERTEX_COORDS[2] / ratioHeightNew,
					TextureCoords.VERTEX_COORDS[3] / ratioWidthNew,

					TextureCoords.VERTEX_COORDS[4] / ratioHeightNew,
					TextureCoords.VERTEX_COORDS[5] / ratioWidthNew,

					TextureCoords.VERTEX_COORDS[6] / ratioHeightNew,
					TextureCoords.VERTEX_COORDS[7] / ratioWidthNew,
			};
		} else if (scaleType == 2) {
			//nothing to do
		} else if (scaleType == 1) {
			// 裁剪纹理坐标
			float distHorizontal = (1 - 1 / ratioWidthNew) / 2;
			float distVertical = (1 - 1 / ratioHeightNew) / 2;

			// Example: ratios 1 and 2 give distHorizontal 0 and distVertical 0.25, so even texture
			// values become 0.25 or 0.75 and odd ones stay 0 or 1.
			textureCords = new float[]{
					addDistance(textureCords[0], distVertical), addDistance(textureCords[1], distHorizontal),
					addDistance(textureCords[2], distVertical), addDistance(textureCords[3], distHorizontal),
					addDistance(textureCords[4], distVertical), addDistance(textureCords[5], distHorizontal),
					addDistance(textureCords[6], distVertical), addDistance(textureCords[7], distHorizontal),
			};
		}

		// Both buffers are refilled from the start and rewound to 0, so GL reads them from the
		// first value.
		vertexBuffer.clear();
		vertexBuffer.put(squareVertices).position(0);

		textureBuffer.clear();
		textureBuffer.put(textureCords).position(0);
	}

	/**
	 * Expects each coordinate to be 0 or 1: 0 moves in by distance, and any other value becomes 1
	 * - distance.
	 */
	private static float addDistance(float coordinate, float distance) {
		return coordinate == 0.0f ? distance : 1 - distance;
	}
}
