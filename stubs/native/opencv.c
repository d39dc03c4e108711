/* Stand-in for libopencv_info.so and libopencv_java.so, which the oldify and clone engines load
 * first; their stand-ins need nothing from OpenCV, so these libraries are empty. */
