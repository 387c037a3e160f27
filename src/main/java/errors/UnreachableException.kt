package errors

// Thrown where the code cannot go on (ActivityUtils.kt's f() and g() return it for `throw f()`).
class UnreachableException : RuntimeException()
