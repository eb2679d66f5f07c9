// Stand-in for the nguyenhoanglam image picker's Image: the app only names the type (an unused
// list field), so the class is empty.
package com.nguyenhoanglam.imagepicker.model;

public class Image {
}
